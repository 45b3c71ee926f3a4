/*
 * Checks how ActivityTracker maps short names to activity classes and launches them from the top
 * activity. Also checks BaseDialog's buttons, click reporting and dismissal, and that
 * ProgressDialog refuses to show after the activity stops.
 */
package com.common.loud

import android.content.ComponentName
import android.widget.LinearLayout
import app.ui.ActivityTracker
import com.common.loud.google.BaseDialog
import com.common.loud.google.ProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogAndTrackerTest : AppTest() {

    @Test
    fun theTrackerResolvesNamesAndLaunchesFromTheTopActivity() {
        val app = RuntimeEnvironment.getApplication()
        val tracker = ActivityTracker.getInstance()
        // A leading dot is prefixed with the app package and "Activity" is appended; the type is
        // matched regardless of case, and "webview" resolves to nothing.
        assertEquals("com.common.loud.ui.main.MainActivity", tracker.resolveActivityClass(app, "native", ".ui.main.Main"))
        assertEquals("other.PayActivity", tracker.resolveActivityClass(app, "NATIVE", "other.Pay"))
        assertNull(tracker.resolveActivityClass(app, "webview", ".Main"))

        val activity = launch()
        assertSame(activity, tracker.topActivity)
        // The launch goes through the tracked top activity, so the started intent is read from
        // that activity's shadow.
        assertTrue(tracker.launchByName(".ui.main.Main"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("com.common.loud", "com.common.loud.ui.main.MainActivity"), started.component)
    }

    private fun dialog(texts: List<String>, keepOpen: Boolean = false, clicks: MutableList<Int>) = BaseDialog().apply {
        buttonTexts = ArrayList(texts)
        customLayoutId = R.layout.item_sub
        showCloseButton = true
        // The callback records each index, and its return value decides whether the dialog stays
        // open: false dismisses it and true keeps it.
        callback = BaseDialog.ButtonClickListener { _, index -> clicks += index; keepOpen }
    }

    @Test
    fun aDialogShowsItsContentAndButtonsAndReportsTheButtonIndex() {
        val activity = launch()
        idle(1500)
        val clicks = mutableListOf<Int>()
        val twoButtons = dialog(listOf("No", "Yes"), clicks = clicks)
        twoButtons.show(activity.supportFragmentManager, "two")
        idle()
        assertNotNull(twoButtons.view!!.findViewById(R.id.tv_msg))
        assertEquals(listOf("No", "Yes"), twoButtons.buttons.map { it.text.toString() })
        twoButtons.buttons[1].performClick()
        idle()
        assertEquals(listOf(1), clicks)
        assertFalse(twoButtons.isAdded)

        val oneButton = dialog(listOf("OK"), keepOpen = true, clicks = clicks)
        oneButton.show(activity.supportFragmentManager, "one")
        idle()
        assertEquals(1, oneButton.view!!.findViewById<LinearLayout>(R.id.buttons_root).childCount)
        oneButton.buttons[0].performClick()
        idle()
        assertTrue(oneButton.isAdded)
        oneButton.view!!.findViewById<android.view.View>(R.id.dialog_close).performClick()
        oneButton.dialog!!.cancel()
        idle()
        // The Yes click gave index 1, OK gave 0 and kept the dialog open, and the close button and
        // the cancel each gave -1.
        assertEquals(listOf(1, 0, -1, -1), clicks)

        // With no texts given, the labels come from buttonTextResIds instead.
        val fromIds = dialog(emptyList(), clicks = clicks).apply { buttonTextResIds = arrayListOf(R.string.popup_restored_button) }
        fromIds.show(activity.supportFragmentManager, "ids")
        idle()
        assertEquals(listOf("OK"), fromIds.buttons.map { it.text.toString() })
    }

    @Test
    fun aProgressDialogIsNotShownOnceTheActivityHasStopped() {
        launch()
        idle(1500)
        controller.pause().stop()
        // Once the activity is stopped, showDefault reports false instead of showing.
        assertFalse(ProgressDialog().showDefault())
    }
}
