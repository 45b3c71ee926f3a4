package com.common.loud.ui.dialog

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.common.loud.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 加载动画
 */
class LoadingDialog(activity: Activity) : CenterPopupView(activity) {


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun onCreate() {
        super.onCreate()
        // The delay is posted on the animation view, so it runs on the main thread 3000 ms after
        // onCreate() runs.
        val ll = findViewById<LottieAnimationView>(R.id.ll)
        // 3 秒后自动关闭
        ll.postDelayed({
            dismiss()
        }, 3000)
    }
}
