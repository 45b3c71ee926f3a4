/*
 * Exercises the loud screen's boost dial, the hint dialog shown to a new user, the offer dialog
 * with its countdown and the play button. Each test sets isNew itself and sets premium through
 * TestKeys.makePremium. A dial value is checked in three places: the bar, AppSettings.progress and
 * the percentage text.
 */
package com.common.loud

import android.view.MotionEvent
import android.view.View
import app.settings.AppSettings
import com.common.loud.ui.main.fragment.LoudFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The boost dial, its first-use hint, the 5-minute offer and the music button. */
@RunWith(RobolectricTestRunner::class)
class LoudScreenTest : AppTest() {

    private fun openLoud(): LoudFragment = open(R.id.fragment_loud).screen as LoudFragment

    /** Touches the dial at one point and lets go (each move would store a value of its own). */
    private fun drag(loud: LoudFragment, x: Float, y: Float) {
        val bar = loud.mDataBind.seekBar
        touch(bar, MotionEvent.ACTION_DOWN, x, y)
        touch(bar, MotionEvent.ACTION_UP, x, y)
    }

    @Test
    fun firstDragIsStoredAndShownThenANonPremiumDragSnapsBackAndOpensTheOffer() {
        AppSettings.isNew = true
        val loud = openLoud()
        val hint = ShadowDialog.getLatestDialog()
        idle(1000)
        // With isNew true, a hint dialog opens with the screen, and after a second a tap on its
        // ct_main view closes it.
        tap(dialogView().findViewById(R.id.ct_main))
        assertFalse(hint.isShowing)
        val bar = loud.mDataBind.seekBar
        drag(loud, bar.width.toFloat(), bar.height / 2f)
        // A touch at the bar's right edge gives 167. This first drag is accepted without premium
        // while isNew is true, and it clears isNew.
        assertEquals(167, bar.progress)
        waitUntil { runBlocking { AppSettings.progress.first() } == 167 }
        waitUntil { loud.mDataBind.tvProgress.text.toString() == "167%" }
        assertFalse(AppSettings.isNew)

        drag(loud, 0f, bar.height / 2f)
        // No longer new and not premium, the drag to the left edge is undone: the bar returns to
        // 167, the offer dialog opens and the stored value stays 167.
        assertEquals(167, bar.progress)
        assertNotNull(dialogView().findViewById(R.id.bt_m))
        idle(1000)
        assertEquals(167, runBlocking { AppSettings.progress.first() })
    }

    @Test
    fun offerCountsDownAndClosesAndAPremiumUserThenSeesTheGuide() {
        AppSettings.isNew = false
        val loud = openLoud()
        tap(loud.mDataBind.ivPlay)
        val offer = dialogView()
        val offerDialog = ShadowDialog.getLatestDialog()
        idle(1000)
        // One second into the countdown, its two fields read "04" and "59".
        assertEquals("04", offer.findViewById<android.widget.TextView>(R.id.bt_m).text.toString())
        assertEquals("59", offer.findViewById<android.widget.TextView>(R.id.bt_s).text.toString())

        tap(offer.findViewById(R.id.tv_sub))
        waitUntil { ShadowToast.getLatestToast() != null }
        // The subscribe tap fails without a store and leaves the offer open.
        assertTrue(offerDialog.isShowing)

        TestKeys.makePremium()
        // Closing the offer as a premium user opens a guide dialog, and its OK button closes it.
        tap(offer.findViewById(R.id.iv_close))
        idle()
        val guide = dialogView()
        assertNotNull(guide.findViewById(R.id.tv_ok))
        tap(guide.findViewById(R.id.tv_ok))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun playButtonTogglesMusicForAPremiumUserMusicFollowsTheScreenAndTheBoostEndsWithIt() {
        AppSettings.isNew = false
        TestKeys.makePremium()
        val loud = openLoud()
        val player = loud.model.player
        assertTrue(loud.mDataBind.ivPlay.isSelected)
        assertTrue(player.playWhenReady)
        tap(loud.mDataBind.ivPlay)
        assertFalse(loud.mDataBind.ivPlay.isSelected)
        assertFalse(player.playWhenReady)

        controller.pause()
        controller.resume()
        // Once the user turns music off, pausing and resuming keeps it off; once it is turned back
        // on, a pause stops it and a resume restarts it.
        assertFalse(player.playWhenReady)
        tap(loud.mDataBind.ivPlay)
        controller.pause()
        assertFalse(player.playWhenReady)
        controller.resume()
        assertTrue(player.playWhenReady)

        controller.pause().stop().destroy()
        // Destroying the activity releases the boost.
        assertReleased(loud.boost)
    }
}
