/*
 * Walks the app from launch through the welcome screen and the three guide screens. It checks the
 * navigation destination after taps, back presses and elapsed time, both with and without premium
 * set by TestKeys.makePremium. No fake billing client is installed in this class, so subscribe
 * actions end in an error toast and the screen stays where it is.
 */
package com.common.loud

import android.view.View
import app.AppContextHolder
import app.ui.ApplicationHolder
import app.ui.InterstitialAdManager
import com.common.loud.databinding.FragmentGuide2Binding
import com.common.loud.databinding.FragmentGuide3Binding
import com.common.loud.ui.main.fragment.Guide1Fragment
import com.common.loud.ui.main.fragment.Guide2Fragment
import com.common.loud.ui.main.fragment.Guide3Fragment
import com.common.loud.ui.main.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The start, the welcome screen and the three guide screens. */
@RunWith(RobolectricTestRunner::class)
class GuideFlowTest : AppTest() {

    @Test
    fun startRunsTheStartupTasksKoinAndPreloadsAnAd() {
        val activity = launch()
        // Both holders share the application context, and it is the same object each time.
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.appContext)
        assertSame(AppContextHolder.appContext, ApplicationHolder.getInstance().application)
        assertTrue(activity.getViewModel() is MainViewModel)
        assertEquals(R.id.fragment_welcome, activity.nav.currentDestination!!.id)
        idle()
        // After idling, an interstitial is loaded even though none has been shown, so the start
        // preloads one.
        assertTrue(InterstitialAdManager.getInstance().interstitialAd.isLoaded)
    }

    @Test
    fun welcomeGifPlaysOnceThenOpensTheGuide() {
        val activity = launch()
        idle(500)
        // Half a second in, the welcome screen is still showing; by 1.5 s it has moved on to the
        // first guide.
        assertEquals(R.id.fragment_welcome, activity.nav.currentDestination!!.id)
        idle(1000)
        assertEquals(R.id.fragment_guide1, activity.nav.currentDestination!!.id)
    }

    @Test
    fun welcomeOpensTheLoudScreenForAPremiumUser() {
        TestKeys.makePremium()
        val activity = launch()
        idle(1500)
        // A premium user skips the guides and reaches the loud screen after the same 1.5 s.
        assertEquals(R.id.fragment_loud, activity.nav.currentDestination!!.id)
    }

    @Test
    fun guide1NextOpensGuide2() {
        val activity = open(R.id.fragment_guide1)
        tap((activity.screen as Guide1Fragment).mDataBind.btNext)
        idle()
        assertEquals(R.id.fragment_guide2, activity.nav.currentDestination!!.id)
    }

    @Test
    fun guide2PlaysItsVideoAndCloseOrBackOpenGuide3() {
        var activity = open(R.id.fragment_guide2)
        val guide2 = activity.screen as Guide2Fragment
        // The player view has a player attached, and the shared view model's player has a media
        // item queued.
        assertNotNull(guide2.mDataBind.player.player)
        assertNotNull((guide2.getViewModel() as MainViewModel).player.currentMediaItem)
        tap(guide2.mDataBind.ivClose)
        idle()
        assertEquals(R.id.fragment_guide3, activity.nav.currentDestination!!.id)

        activity = open(R.id.fragment_guide2)
        // Back on the second guide leads to the same place as the close button.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.fragment_guide3, activity.nav.currentDestination!!.id)
    }

    @Test
    fun guide2SubscribeWithoutAStoreShowsTheErrorAndStays() {
        val activity = open(R.id.fragment_guide2)
        val binding: FragmentGuide2Binding = (activity.screen as Guide2Fragment).mDataBind
        tap(binding.btSub)
        waitUntil { ShadowToast.getLatestToast() != null }
        // The extra second lets any delayed navigation run before the destination is checked.
        idle(1000)
        assertEquals(R.id.fragment_guide2, activity.nav.currentDestination!!.id)
    }

    @Test
    fun guide2PlayCardOpensTheLoudScreenForAPremiumUser() {
        TestKeys.makePremium()
        val activity = open(R.id.fragment_guide2)
        tap((activity.screen as Guide2Fragment).mDataBind.cdPlay)
        idle()
        assertEquals(R.id.fragment_loud, activity.nav.currentDestination!!.id)
    }

    @Test
    fun guide3SelectsStepTwoAtTheEndAndCloseGoesThroughAnAdToTheLoudScreen() {
        // The step-one bar runs on animation frames, which Robolectric plays out while idling.
        val activity = open(R.id.fragment_guide3)
        val binding: FragmentGuide3Binding = (activity.screen as Guide3Fragment).mDataBind
        // Once the step-one bar has run to its end, step two is selected, the close button is
        // visible and the step text reads step two.
        assertTrue(binding.tv2.isSelected)
        assertFalse(binding.tv1.isSelected)
        assertEquals(View.VISIBLE, binding.ivClose.visibility)
        assertEquals(activity.getString(R.string.tv_guide_step_2), binding.tvStep.text.toString())
        tap(binding.ivClose)
        idle()
        assertEquals(R.id.fragment_loud, activity.nav.currentDestination!!.id)
    }

    @Test
    fun guide3StepTwoWithoutAStoreShowsTheErrorAndStays() {
        val activity = open(R.id.fragment_guide3)
        tap((activity.screen as Guide3Fragment).mDataBind.tv2)
        // Tapping step two starts a subscription, which fails without a store and shows a toast.
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(R.id.fragment_guide3, activity.nav.currentDestination!!.id)
    }
}
