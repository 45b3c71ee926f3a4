/*
 * Tests the main screen's gallery of tracks, its arrow buttons and playlist, and the gain seek
 * bar. The bar is tried by a non-premium user, who is offered the subscription, and by a premium
 * one, whose value is stored and shown.
 */
package com.common.loud

import android.view.MotionEvent
import android.widget.SeekBar
import app.settings.AppSettings
import com.common.loud.ui.main.fragment.MainFragment
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.widget.GalleryLayoutManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gallery of backgrounds with its playlist, and the gain bar. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    private fun openMain(): MainFragment = open(R.id.fragment_main).screen as MainFragment

    private fun slide(bar: SeekBar, fraction: Float) {
        // The touch lands the given fraction of the way along the track between the paddings, so
        // 0.8 is four fifths along whatever the padding.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.height / 2f)
        touch(bar, MotionEvent.ACTION_UP, x, bar.height / 2f)
    }

    @Test
    fun arrowsMoveTheCentredTrackBetweenTheEnds() {
        val main = openMain()
        val binding = main.mDataBind
        val player = (main.getViewModel() as MainViewModel).player
        val gallery = binding.rvList.layoutManager as GalleryLayoutManager
        assertEquals("Music 1", binding.tvName.text.toString())
        // Four tracks are queued in the player, and the first is centred and named when the screen
        // opens.
        assertEquals(4, player.mediaItemCount)

        tap(binding.ivRight)
        idle()
        assertEquals(1, gallery.curSelectedPos)
        assertEquals("Music 2", binding.tvName.text.toString())
        // One right arrow moves the gallery selection, the name and the player to index 1.
        assertEquals(1, player.currentWindowIndex)

        // Three more taps from index 1 would pass the last of the four tracks, so the selection
        // stops at "Music 4".
        repeat(3) { tap(binding.ivRight); idle() }
        assertEquals("Music 4", binding.tvName.text.toString())
        tap(binding.ivLeft)
        idle()
        assertEquals("Music 3", binding.tvName.text.toString())
    }

    @Test
    fun tapsCloserThanTheIntervalActOnce() {
        val binding = openMain().mDataBind
        tap(binding.ivRight)
        // A second click straight after the first is ignored, so the selection moves only once.
        binding.ivRight.performClick()
        idle()
        assertEquals("Music 2", binding.tvName.text.toString())
    }

    @Test
    fun aNonPremiumDragSnapsBackAndOffersTheSubscription() {
        val binding = openMain().mDataBind
        slide(binding.seekBar, 0.8f)
        assertEquals(0, binding.seekBar.progress)
        // The bar returns to 0, and the offer dialog holding tv_give opens.
        assertNotNull(dialogView().findViewById(R.id.tv_give))
    }

    @Test
    fun aPremiumDragStoresTheGainAndShowsItAndTheBoostEndsWithTheScreen() {
        TestKeys.makePremium()
        val main = openMain()
        val binding = main.mDataBind
        slide(binding.seekBar, 0.37f)
        val value = binding.seekBar.progress
        waitUntil { runBlocking { AppSettings.progress.first() } == value }
        // The stored and shown value is whatever position the bar settled on, not a fixed number.
        waitUntil { binding.tvPercent.text.toString() == "$value%" }

        controller.pause().stop().destroy()
        assertReleased(main.boost)
    }
}
