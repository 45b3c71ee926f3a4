/*
 * Drives the interstitial and rewarded ad managers directly through their load, failure, show and
 * close callbacks. Each test checks the promise that a show returns and the progress dialog that
 * covers the wait.
 */
package com.common.loud

import app.task.Promise
import app.ui.InterstitialAdManager
import app.ui.RewardedAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Interstitial and rewarded ads behind their progress dialogs. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    @Before
    fun start() {
        launch()
        // Idles 1.5 s after launch, the span after which GuideFlowTest sees the welcome screen
        // move on.
        idle(1500)
    }

    @Test
    fun anInterstitialWaitsBehindTheDialogReportsItsCloseAndLoadsTheNext() {
        val ads = InterstitialAdManager("unit")
        val shown = ads.showAd()
        idle()
        assertTrue(ads.progressDialog.isVisible)
        assertFalse(shown.isDone)
        // A second show while the first is still waiting hands back the very same promise, not a
        // new one.
        assertTrue(ads.showAd() === shown)

        ads.loadAd()
        idle()
        assertTrue(shown.isSuccess)
        assertFalse(ads.progressDialog.isVisible)
        // Once the shown ad has completed, another interstitial is already loaded.
        assertTrue(ads.interstitialAd.isLoaded)
    }

    @Test
    fun cancellingTheDialogCancelsTheWaitAndAFailedLoadIsRetried() {
        val ads = InterstitialAdManager("unit")
        val shown = ads.showAd()
        idle()
        ads.progressDialog.dialog!!.cancel()
        idle()
        assertTrue(shown.isCancelled)

        // After a failure, here with code 3, and an idle, an ad is loaded again, so a failed load
        // leads to a new load.
        ads.onAdFailedToLoad(3)
        idle()
        assertTrue(ads.interstitialAd.isLoaded)
    }

    @Test
    fun aRewardedAdIsRetriedAfterAFailureAndReportsTheRewardOnClose() {
        val ads = RewardedAdManager("unit")
        ads.onRewardedVideoAdFailedToLoad(3)
        idle()
        val result = Promise<Boolean>()
        ads.pendingResult = result
        ads.rewardedVideoAd.show()
        idle()
        assertEquals(true, result.result)

        // A later ad closed before it rewards reports no reward.
        val later = Promise<Boolean>()
        ads.pendingResult = later
        ads.onRewardedVideoAdClosed()
        assertEquals(false, later.result)
    }
}
