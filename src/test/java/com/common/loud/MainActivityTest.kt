/*
 * Covers MainActivity's behaviour beyond plain navigation. That means the popup shown for a lapsed
 * subscription and its replacement once premium returns, the deep-link listener storing a channel
 * in AppSettings, toasts from MessageEvent values and hiding the keyboard on a touch outside the
 * field. Popups are found by their button text.
 */
package com.common.loud

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import app.billing.SubscriptionStatus
import app.billing2.BillingManager
import app.settings.AppSettings
import app.state.MessageEvent
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Status popups on resume, the deep-link channel, the error toast and the keyboard. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * Searches the view tree depth-first for the first Button whose text equals text, and returns
     * null if there is none.
     */
    private fun button(root: View, text: String): Button? = when (root) {
        is Button -> root.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { button(root.getChildAt(it), text) }
        else -> null
    }

    private fun lapsed() {
        // The instance is created with the application before the static status is set to 1, the
        // same order BillingTest uses.
        SubscriptionStatus.getInstance(RuntimeEnvironment.getApplication())
        SubscriptionStatus.setStatus(1)
    }

    @Test
    fun restoreWithoutAStoreFindsNothing() {
        val restored = BillingManager.getInstance().restorePurchases()
        waitUntil { restored.isDone }
        // No fake client is installed here, so restore completes with false.
        assertFalse(restored.result)
    }

    @Test
    fun aLapsedSubscriberIsSentToThePlaySubscriptionsPage() {
        lapsed()
        val activity = launch()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        button(dialogView(), activity.getString(R.string.popup_expired_button))!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The expired popup's button opens a view intent on the store's subscriptions page, with
        // the SKU and the app package as query parameters.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=volparty199.99&package=com.common.loud", intent.dataString)
    }

    @Test
    fun whenPremiumComesBackTheLapsedPopupGivesWayToTheSecond() {
        lapsed()
        val activity = launch()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog()
        TestKeys.makePremium()
        // After a pause and resume with premium back, the lapsed popup closes and one with the
        // restored button takes its place.
        controller.pause().resume()
        waitUntil { !first.isShowing }
        assertTrue(button(dialogView(), activity.getString(R.string.popup_restored_button)) != null)
    }

    @Test
    fun theBranchCallbackStoresANonEmptyChannel() {
        launch()
        // The listener is read by reflection from a static instance field of the nested
        // DeepLinkHandler class.
        val handler = Class.forName("com.common.loud.ui.main.MainActivity\$DeepLinkHandler")
            .getDeclaredField("instance").apply { isAccessible = true }.get(null) as Branch.BranchReferralInitListener
        AppSettings.adChannel = "old"
        handler.onInitFinished(JSONObject("""{"~channel":""}"""), null)
        handler.onInitFinished(null, BranchError("no key", BranchError.ERR_BRANCH_KEY_INVALID))
        // An empty channel and an error must both leave the old value. The sleep gives any
        // background write time to land before the check, since waiting for a change cannot prove
        // that none came.
        Thread.sleep(100)
        assertEquals("old", AppSettings.adChannel)
        handler.onInitFinished(JSONObject("""{"~channel":"x"}"""), null)
        waitUntil { AppSettings.adChannel == "x" }
    }

    @Test
    fun aMessageEventShowsItsTextAndANullOneShowsNothing() {
        val activity = launch()
        // A MessageEvent with no message shows no toast.
        activity.getViewModel().uiState.value = MessageEvent()
        idle()
        assertNull(ShadowToast.getLatestToast())
        activity.getViewModel().uiState.value = MessageEvent().apply { message = "boom" }
        idle()
        assertEquals("boom", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTouchOutsideTheFocusedFieldHidesTheKeyboard() {
        val activity = launch()
        val field = EditText(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(field, 200, 60)
        idle()
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field)
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(field, 0)
        val at = IntArray(2).also { field.getLocationInWindow(it) }
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10f, at[1] + 10f, 0))
        // A touch inside the field, 10 pixels in from its top-left corner, keeps the keyboard up.
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        // The field is 60 pixels tall, so a point 300 pixels below its top is outside it and hides
        // the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10f, at[1] + 300f, 0))
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
    }
}
