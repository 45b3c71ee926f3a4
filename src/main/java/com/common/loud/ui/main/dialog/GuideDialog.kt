/*
 * Shows a full-screen guide popup from dialog_guide with the system bars hidden while it is open.
 * The close icon and the OK text both dismiss it, and each uses its own listener that checks and
 * updates the shared ClickThrottle timestamp. onCreate() hides the bars and attaches the
 * listeners, and onDismiss() restores the bars.
 */
package com.common.loud.ui.main.dialog

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.loud.R
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.impl.FullScreenPopupView
import app.result.EmptyOutcome
import app.result.SuccessOutcome
import com.common.loud.util.ClickThrottle

/**
 * 引导对话框
 */
class GuideDialog(private val activity: Activity) : FullScreenPopupView(activity) {
    override fun getImplLayoutId() = R.layout.dialog_guide

    override fun onCreate() {
        super.onCreate()
        
        // 隐藏状态栏和导航栏
        ImmersionBar.with(activity, dialog)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()

        // 设置关闭按钮点击事件
        findViewById<AppCompatImageView>(R.id.iv_close)
            .setOnClickListener(GuideCloseListener(this))

        // 设置确认按钮点击事件
        findViewById<AppCompatTextView>(R.id.tv_ok)
            .setOnClickListener(GuideConfirmListener(this))
    }

    override fun onDismiss() {
        super.onDismiss()
        // This undoes the bar hiding from onCreate() with the same activity and dialog pair.
        ImmersionBar.destroy(activity, dialog)
    }

    
    /**
     * GuideCloseListener类
     * 处理关闭按钮的点击事件，实现防重复点击功能
     */
    class GuideCloseListener(private val dialog: GuideDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            var shouldExecute = false
            // With lastClickTime at T, a tap at T plus clickInterval or later dismisses the
            // dialog. An earlier tap does nothing, but it still moves lastClickTime to its own
            // time, so a run of quick taps keeps being ignored.
            if (currentTime - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval) {
                shouldExecute = true
            }
            ClickThrottle.lastClickTime = currentTime
            if (shouldExecute) {
                dialog.dismiss()
                SuccessOutcome(Unit)
            } else {
                // 防止重复点击
                EmptyOutcome.instance
            }
        }
    }
    
  
    
    /**
     * GuideConfirmListener类
     * 处理确认按钮的点击事件，实现防重复点击功能
     */
    class GuideConfirmListener(private val dialog: GuideDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            var shouldExecute = false
            // This reads the same shared timestamp as the close listener. A quick tap on OK right
            // after a tap on the close icon, or on any other listener using ClickThrottle, is
            // ignored.
            if (currentTime - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval) {
                shouldExecute = true
            }
            ClickThrottle.lastClickTime = currentTime
            if (shouldExecute) {
                dialog.dismiss()
                SuccessOutcome(Unit)
            } else {
                // 防止重复点击
                EmptyOutcome.instance
            }
        }
    }
    
 
}
