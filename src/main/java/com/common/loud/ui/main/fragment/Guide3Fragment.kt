/*
 * A two-step guide screen. A progress view reports values, and at 100 the screen switches from
 * step one to step two: it pauses the first width animation and starts the second. Both animators
 * are built only after tv1 has been laid out, so they sweep across its measured width. The close
 * button shows an interstitial ad and navigates if the ad succeeds. tv2 navigates only after step
 * two begins: straight away for premium users, otherwise after a purchase query succeeds. Both
 * buttons share one click throttle, and onDestroy cancels the animators.
 */
package com.common.loud.ui.main.fragment

import android.animation.ValueAnimator
import android.view.View
import androidx.navigation.fragment.findNavController
import app.billing2.BillingManager
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentGuide3Binding
import app.ui.InterstitialAdManager
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import org.koin.androidx.viewmodel.ext.android.viewModel

class Guide3Fragment : BaseDataBindVMFragment<FragmentGuide3Binding>() {
    val mainViewModel: MainViewModel by viewModel()

    private var animator1: ValueAnimator? = null
    private var animator2: ValueAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide3
    }

    override fun getViewModel(): BaseViewModel {
        return mainViewModel
    }

    override fun initView() {
        // The callback receives each progress value. Only the value 100 changes the screen, so a
        // run that stops short of 100 leaves step one showing.
        mDataBind.progressView.start {
            // 100 means the first step is complete
            if (it == 100) {
                if (!animator2?.isRunning!!) {
                    animator2?.start()
                }
                mDataBind.ivClose.visibility = View.VISIBLE
                mDataBind.tv1.isSelected = false
                mDataBind.tv2.isSelected = true
                mDataBind.tvStep.text = resources.getString(R.string.tv_guide_step_2)
                mDataBind.tvMsg.text = resources.getString(R.string.permission_reason_recording)
                // Pausing freezes anim1 at whatever width it had reached. The view is then hidden,
                // so the frozen width is never seen.
                animator1?.pause()
                mDataBind.anim2.visibility = View.VISIBLE
                mDataBind.ivSuccess.visibility = View.VISIBLE
                mDataBind.anim1.visibility = View.GONE
            }
        }

        mDataBind.tv1.isSelected = true
        // Posting defers this block until after layout, so measuredWidth holds tv1's real width
        // rather than 0.
        mDataBind.tv1.post {
            mDataBind.anim1.visibility = View.VISIBLE
            // Example: if tv1 measures 300 px, anim1's width grows from 0 to 300 over 1500 ms,
            // jumps back to 0 and repeats until it is paused or cancelled.
            animator1 = ValueAnimator
                .ofInt(0, mDataBind.tv1.measuredWidth)
                .apply {
                    duration = 1500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART

                    // Reassigning layoutParams after changing the width makes the view lay out
                    // again at the new size.
                    addUpdateListener {
                        val value = it.animatedValue as Int
                        val params = mDataBind.anim1.layoutParams
                        params.width = value
                        mDataBind.anim1.layoutParams = params
                    }
                }.also { it.start() }


            // animator2 is only built here, not started. It starts in the progress callback once
            // step one is complete.
            animator2 = ValueAnimator
                .ofInt(0, mDataBind.tv1.measuredWidth)
                .apply {
                    duration = 1500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART

                    addUpdateListener {
                        val value = it.animatedValue as Int
                        val params = mDataBind.anim2.layoutParams
                        params.width = value
                        mDataBind.anim2.layoutParams = params
                    }
                }
        }

        mDataBind.ivClose.setOnClickListener {
            // Skip clicks that follow the previous one too closely
            val currentTimeMillis = System.currentTimeMillis()
            // ClickThrottle.lastClickTime is shared by both buttons, so a tap on either one blocks the
            // other for one interval. The timestamp is updated even on rejected taps, so steady tapping keeps
            // every tap blocked.
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable)
                InterstitialAdManager.getInstance().showAd().addFinallyListener {
                    // The immersion bar is set up again for every ad outcome, because this call
                    // comes before the success check. Navigation happens only when the result is a
                    // success.
                    initImmersionBar()
                    if (it.isSuccess) {
                        val action =
                            Guide3FragmentDirections.actionFragmentGuide3ToFragmentLoud()
                        findNavController().navigate(action, clearCatchOptions)
                    }
                }
        }

        mDataBind.tv2.setOnClickListener {
            // Skip clicks that follow the previous one too closely
            val currentTimeMillis = System.currentTimeMillis()
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable)
                // tv2 becomes selected only in the progress callback, so taps during step one pass
                // the throttle but do nothing.
                if (it.isSelected) {
                    if (BillingManager.getInstance().isPremium) {
                        val action =
                            Guide3FragmentDirections.actionFragmentGuide3ToFragmentLoud()
                        findNavController().navigate(action, clearCatchOptions)
                    } else {
                        // For a user who is not premium, navigation waits for the purchase query.
                        // A failed query leaves the user on this screen.
                        BillingManager.getInstance().queryPurchases(requireActivity())
                            .addFinallyListener {
                                initImmersionBar()
                                if (it.isSuccess) {
                                    val action =
                                        Guide3FragmentDirections.actionFragmentGuide3ToFragmentLoud()
                                    findNavController().navigate(action, clearCatchOptions)
                                }
                            }
                    }
                }
        }
    }

    /**
     * The animators repeat forever, so cancelling them stops their listeners from updating
     * mDataBind views after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        animator1?.cancel()
        animator2?.cancel()
    }
}
