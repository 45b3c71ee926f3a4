/*
 * Shows a bottom popup from dialog_drag that closes when ct_main is tapped. onCreate() posts a
 * DelayedClickSetup on ct_main, and when it runs it attaches a ThrottledClickListener that reaches
 * the dialog through the setup's reference and dismisses it. The throttle timestamp lives in
 * ClickThrottle, which the other dialogs' listeners also use.
 */
package com.common.loud.ui.main.dialog

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.common.loud.R
import com.lxj.xpopup.core.BottomPopupView
import app.result.EmptyOutcome
import app.result.SuccessOutcome
import com.common.loud.util.ClickThrottle

class DragDialog(activity: Activity) : BottomPopupView(activity) {
    override fun getImplLayoutId() = R.layout.dialog_drag

    override fun onCreate() {
        super.onCreate()
        // The click listener is attached 1000 ms after onCreate() runs, so taps on ct_main during
        // that first second do nothing.
        findViewById<ConstraintLayout>(R.id.ct_main).postDelayed(DelayedClickSetup(this), 1000)

    }

}



/**
 * 延时设置点击监听
 */
class DelayedClickSetup(private val dialog: DragDialog) : Runnable {
    /**
     * Looks ct_main up again on the dialog instead of keeping a view from onCreate(), and passes
     * itself so the listener can reach the dialog through it.
     */
    override fun run() {
        val confirmView = dialog.findViewById<ConstraintLayout>(R.id.ct_main)
        confirmView.setOnClickListener(ThrottledClickListener(confirmView, this))
    }
    
    /**
     * 节流点击监听器
     */
    class ThrottledClickListener(
        private val anchor: View,
        private val setup: DelayedClickSetup
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            // lastClickTime is updated below on every tap, even ignored ones, so a tap counts only
            // if clickInterval has passed since the previous tap on any listener that shares
            // ClickThrottle.
            val shouldExecute = (currentTime - ClickThrottle.lastClickTime) >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTime
            
            if (shouldExecute) {
                setup.dialog.dismiss()
                SuccessOutcome(Unit)
            } else {
                // 防止重复点击
                EmptyOutcome.instance
            }
        }
    }
}
