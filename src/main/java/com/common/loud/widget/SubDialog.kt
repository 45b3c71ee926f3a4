/*
 * Shows a bottom-sheet subscription prompt with a countdown, an auto-scrolling list of reviews and
 * two buttons. onCreate hides the system bars, wires the buttons, fills the list and starts a
 * background coroutine that lowers the countdown and posts each value to the main thread.
 * onDismiss restores the bars and cancels that coroutine through countdownJob. The buy button
 * closes the dialog only when the BillingManager purchase query succeeds. Both buttons share one
 * click throttle.
 */
package com.common.loud.widget

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.common.loud.R
import com.common.loud.ui.main.adapter.ItemSubAdapter
import com.common.vivid.widget.LooperLayoutManager
import com.google.android.material.button.MaterialButton
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.core.BottomPopupView
import app.billing2.BillingManager
import com.common.loud.util.ClickThrottle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SubDialog(private val activity: Activity) : BottomPopupView(activity) {

    /**
     * Value shown in tv_time, changed only by the countdown coroutine.
     */
    private var countdown = 89

    /**
     * Pairs of review text and avatar drawable, in display order, handed to ItemSubAdapter.
     */
    private val data by lazy {
        mutableListOf(
            R.string.review to R.drawable.avatar_2,
            R.string.review2 to R.drawable.avatar_4,
            R.string.review3 to R.drawable.avatar_3
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_sub
    }

    override fun onCreate() {
        super.onCreate()
        ImmersionBar
            .with(activity, dialog)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        val btnSub = findViewById<MaterialButton>(R.id.bt_sub)
        btnSub.setOnClickListener(PurchaseClickListener(btnSub, this))
        val tvGive = findViewById<AppCompatTextView>(R.id.tv_give)
        tvGive.setOnClickListener(DismissClickListener(tvGive, this))
        val tvTime = findViewById<AppCompatTextView>(R.id.tv_time)
        tvTime.text = countdown.toString()
        CoroutineScope(Dispatchers.IO).launch {
            // Every two seconds the countdown drops by a random step and the dialog closes at zero.
            while (isActive && countdown > 0) {
                delay(2000)
                // Small remainders jump straight to 0, so the value never goes negative. For
                // example, 5 minus 3 gives 2, the next tick gives 0, and that also ends the loop.
                if (countdown <= 3) {
                    countdown = 0
                } else {
                    countdown -= (1..3).random()
                }
                // View changes must run on the main thread. This launch is a child of the
                // countdown job, so cancelling that job also drops pending updates.
                launch(Dispatchers.Main) {
                    val tvTime = findViewById<AppCompatTextView>(R.id.tv_time)
                    tvTime.text = countdown.toString()
                    if (countdown == 0) {
                        dismiss()
                    }
                }
            }
        }.also {
            countdownJob = it
        }
        val adapter = ItemSubAdapter(data)
        val rvList = findViewById<AutoPollRecyclerView>(R.id.rv_list)
        rvList.layoutManager = LooperLayoutManager().also {
            it.setLooperEnabled(true)
        }
        rvList.adapter = adapter
        // Scrolling starts only after the looping layout manager and the adapter are set.
        rvList.start()
    }

    override fun onDismiss() {
        ImmersionBar
            .destroy(activity, dialog)
        // cancelAndJoin suspends, so it runs in its own coroutine, and dismissal goes on without
        // waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            countdownJob?.cancelAndJoin()
            countdownJob = null
        }
        super.onDismiss()
    }

    /**
     * Handle to the countdown coroutine, set in onCreate and cleared after cancellation in
     * onDismiss.
     */
    private var countdownJob: Job? = null

    private class DismissClickListener(
        private val view: View,
        private val dialog: SubDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Ignore clicks that follow the previous one too quickly.
            val currentTimeMillis = System.currentTimeMillis()
            // The timestamp is shared with PurchaseClickListener and is updated even on rejected
            // clicks. A quick click on either button blocks both, and fast repeated tapping keeps
            // extending the block.
            val clickAllowed = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickAllowed) {
                dialog.dismiss()
            }
        }
    }

    private class PurchaseClickListener(
        private val view: View,
        private val dialog: SubDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Ignore clicks that follow the previous one too quickly.
            val currentTimeMillis = System.currentTimeMillis()
            val clickAllowed = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickAllowed) {
                BillingManager
                    .getInstance()
                    .queryPurchases(dialog.activity)
                    .addFinallyListener { promise ->
                        if (promise.isSuccess) {
                            dialog.dismiss()
                        }
                    }
            }
        }
    }

}
