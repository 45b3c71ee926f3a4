/*
 * Drives the subscription screen and its offer popup inside a launched MainActivity. It covers a
 * subscribe tap with no billing connection and the continue path through a loading dialog and the
 * offer to the loud screen. It also covers the privacy screen and back, and the offer's countdown,
 * scrolling review list and close button. Clicks go through tap, which clears the click throttle,
 * and time moves only through idle or waitUntil.
 */
package com.common.loud

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.loud.ui.main.fragment.SubFragment
import com.common.loud.widget.SubDialog
import com.lxj.xpopup.XPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The paywall and its privacy screen. */
@RunWith(RobolectricTestRunner::class)
class SubScreenTest : AppTest() {

    @Test
    fun subscribeWithoutAStoreShowsTheErrorAndStays() {
        val activity = open(R.id.fragment_sub)
        val sub = activity.screen as SubFragment
        // The screen's player is expected to have the bundled sub.mp3 asset set as its current
        // item as soon as the screen opens.
        assertEquals("asset:///sub.mp3", sub.getMainViewModel().player.currentMediaItem!!.playbackProperties!!.uri.toString())
        tap(sub.mDataBind.btSub)
        waitUntil { ShadowToast.getLatestToast() != null }
        // With no billing connection, the subscribe tap shows this toast and navigation stays on
        // the subscription screen.
        assertEquals("Service connection is disconnected.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.fragment_sub, activity.nav.currentDestination!!.id)
    }

    @Test
    fun continueShowsAnAdThenTheLoadingThenTheOfferThenTheLoudScreen() {
        val activity = open(R.id.fragment_sub)
        val binding = (activity.screen as SubFragment).mDataBind
        // After continue, a dialog containing the ll view shows and tvContinue stays unselected.
        // After 3000 ms of looper time the dialog is gone and tvContinue is selected.
        tap(binding.tvContinue)
        idle()
        val loading = ShadowDialog.getLatestDialog()
        assertNotNull(loading.findViewById(R.id.ll))
        assertFalse(binding.tvContinue.isSelected)
        idle(3000)
        assertFalse(loading.isShowing)
        assertTrue(binding.tvContinue.isSelected)

        tap(binding.tvContinue)
        // The second continue tap shows the offer, and tapping its tv_give view is expected to
        // lead to the loud screen.
        tap(dialogView().findViewById<View>(R.id.tv_give))
        idle()
        assertEquals(R.id.fragment_loud, activity.nav.currentDestination!!.id)
    }

    @Test
    fun privacyOpensAndBackReturns() {
        val activity = open(R.id.fragment_sub)
        tap((activity.screen as SubFragment).mDataBind.tvPrivacy)
        idle()
        assertEquals(R.id.fragment_privacy, activity.nav.currentDestination!!.id)
        tap(activity.findViewById(R.id.iv_back))
        idle()
        assertEquals(R.id.fragment_sub, activity.nav.currentDestination!!.id)
    }

    @Test
    fun offerCountsDownScrollsItsReviewsInALoopAndGiveClosesIt() {
        val activity = launch()
        // The 1500 ms let the welcome screen end before the offer is shown over the activity.
        idle(1500)
        val offer = XPopup.Builder(activity).asCustom(SubDialog(activity)).show()
        val time = offer.findViewById<TextView>(R.id.tv_time)
        assertEquals("89", time.text.toString())
        waitUntil { time.text.toString() != "89" }
        // waitUntil sleeps in real time between checks, so a range of 86 to 88 is accepted instead
        // of one exact value.
        assertTrue(time.text.toString().toInt() in 86..88)

        val list = offer.findViewById<RecyclerView>(R.id.rv_list)
        val first = list.getChildAt(0)
        val left = first.left
        // 160 ms of looper time alone must move the first review to the left.
        idle(160)
        assertTrue(first.left < left)
        val position = list.getChildAdapterPosition(list.getChildAt(0))
        val offset = list.getChildAt(0).left
        // After scrolling exactly three item widths, the first visible child is expected to report
        // the same adapter position at the same offset.
        list.scrollBy(3 * first.width, 0)
        assertEquals(position, list.getChildAdapterPosition(list.getChildAt(0)))
        assertEquals(offset, list.getChildAt(0).left)

        // Without billing, the offer's subscribe button shows a toast and leaves the popup open;
        // only tv_give dismisses it.
        tap(offer.findViewById(R.id.bt_sub))
        waitUntil { ShadowToast.getLatestToast() != null }
        assertTrue(offer.isShow())
        tap(offer.findViewById(R.id.tv_give))
        assertFalse(offer.isShow())
    }
}
