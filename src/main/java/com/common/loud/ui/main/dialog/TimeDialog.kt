/*
 * Shows a bottom popup from dialog_time with a five-minute countdown in minutes, seconds and
 * hundredths, and with the system bars hidden. onCreate() starts the timer and attaches the close
 * and subscribe listeners. The timer dismisses the dialog when it runs out, and onDismiss()
 * cancels it and restores the bars. A tap on subscribe queries purchases through BillingManager
 * and dismisses the dialog only if that query succeeds. Both listeners gate taps with the shared
 * ClickThrottle timestamp.
 */
package com.common.loud.ui.main.dialog

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.Purchase
import com.common.loud.R
import com.google.android.material.button.MaterialButton
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.core.BottomPopupView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.result.EmptyOutcome
import app.result.SuccessOutcome
import app.billing2.BillingManager
import app.task.Promise
import com.common.loud.util.ClickThrottle

class TimeDialog(private val activity: Activity) : BottomPopupView(activity) {
    override fun getImplLayoutId() = R.layout.dialog_time

    /**
     * Runs for 300000 ms (5 × 60 × 1000) and ticks every 20 ms. The dialog keeps a single
     * instance, so each start() begins again from five minutes.
     */
    private val countDownTimer = object : CountDownTimer(5 * 60 * 1000, 20) {
        // 剩余时长按 UTC 格式化，避免时区偏移影响分钟显示
        private val minuteFormat by lazy {
            SimpleDateFormat("mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        }
        private val secondFormat by lazy { SimpleDateFormat("ss", Locale.US) }
        // SS formats the hundredths of the remaining second. For 299990 ms, they are 99.
        private val millisecondFormat by lazy { SimpleDateFormat("SS", Locale.US) }


        override fun onTick(millisUntilFinished: Long) {
            // With 125430 ms left, minuteFormat reads the value as 00:02:05.430 UTC and shows 02,
            // secondFormat shows 05, and 125430 % 1000 / 10 gives 43 for bt_ss.
            findViewById<MaterialButton>(R.id.bt_m).apply { text = minuteFormat.format(millisUntilFinished) }
            findViewById<MaterialButton>(R.id.bt_s).apply { text = secondFormat.format(millisUntilFinished) }
            findViewById<MaterialButton>(R.id.bt_ss).apply { text = millisecondFormat.format(millisUntilFinished % 1000 / 10) }
        }

        override fun onFinish() {
            // Closes the popup once all 300000 ms have elapsed, through the same dismiss() the
            // close icon uses.
            this@TimeDialog.dismiss()
        }
    }


    override fun onCreate() {
        super.onCreate()
        ImmersionBar.with(activity, dialog)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()

        // The timer starts each time onCreate() runs, and onDismiss() cancels it so that a
        // dismissed dialog does not keep ticking or calling dismiss().
        countDownTimer.start()

        // 设置关闭按钮点击事件
        findViewById<AppCompatImageView>(R.id.iv_close)
            .setOnClickListener(TimeCloseListener(this))

        // 设置订阅按钮点击事件
        findViewById<AppCompatTextView>(R.id.tv_sub)
            .setOnClickListener(PurchaseClickListener(this))
    }

    override fun onDismiss() {
        super.onDismiss()
        countDownTimer.cancel()
        ImmersionBar.destroy(activity, dialog)
    }
    
  
    class TimeCloseListener(private val dialog: TimeDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            var shouldExecute = false
            // As in the other dialogs, a tap counts only if clickInterval has passed since the
            // last time recorded in ClickThrottle, and every tap records its time whether it
            // counts or not.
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
     * PurchaseClickListener类
     * 处理购买按钮的点击事件，实现防重复点击功能
     */
    class PurchaseClickListener(private val dialog: TimeDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            var shouldExecute = false
            if (currentTime - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval) {
                shouldExecute = true
            }
            ClickThrottle.lastClickTime = currentTime
            // When the tap counts, the dialog stays open while queryPurchases runs, and the
            // listener below decides later whether to close it.
            if (shouldExecute) {
                // 查询购买记录，成功后关闭对话框
                BillingManager.getInstance().queryPurchases(dialog.activity)
                    .addFinallyListener(object : Promise.CompletionListener<List<Purchase>> {
                        override fun onComplete(promise: Promise<List<Purchase>>) {
                            // Only a successful query dismisses the dialog. On failure nothing
                            // here changes, so the popup and its countdown stay up until they are
                            // closed another way.
                            if (promise.isSuccess) {
                                dialog.dismiss()
                                SuccessOutcome(Unit)
                            } else {
                                EmptyOutcome.instance
                            }
                        }
                    })
                SuccessOutcome(Unit)
            } else {
                // 防止重复点击
                EmptyOutcome.instance
            }
        }
    }
}
