/*
 * Drives a volume-boost screen: an arc seek bar sets the target gain of a LoudnessEnhancer while
 * the view model's player loops a bundled track. A user drag writes its value to
 * AppSettings.progress as a one-value flow, and an observer on that setting updates the percentage
 * label, the enhancer gain and the cached progress field. Once their first drag has ended, users
 * without premium have the seek bar snapped back to the cached value and see a TimeDialog popup
 * instead, and the play button is gated the same way. Playback follows the lifecycle: it is paused
 * in onPause and restored in onResume from the play button's selected state, and the player and
 * enhancer are released in onDestroy.
 */
package com.common.loud.ui.main.fragment

import android.media.audiofx.LoudnessEnhancer
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import app.billing2.BillingManager
import app.settings.AppSettings
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentLoudBinding
import com.common.loud.ui.main.dialog.DragDialog
import com.common.loud.ui.main.dialog.GuideDialog
import com.common.loud.ui.main.dialog.TimeDialog
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import com.common.loud.widget.ArcSeekBar
import com.google.android.exoplayer2.Player
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.coroutines.flow.flowOf
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoudFragment : BaseDataBindVMFragment<FragmentLoudBinding>() {

    val model by viewModel<MainViewModel>()
    /**
     * The TimeDialog popup is built once and reused by both gated paths, and its dismissal can
     * chain into the GuideDialog.
     */
    private var popupView: BasePopupView? = null
    private var enhancer: LoudnessEnhancer? = null
    /**
     * Holds the last progress applied by the settings observer, so the seek bar can be snapped
     * back to it when a change is rejected.
     */
    private var progress = 0

    override fun getLayoutId() = R.layout.fragment_loud

    override fun getViewModel(): BaseViewModel = model

    override fun initView() {
        // Attaches the enhancer to audio session 0; it is enabled below before any gain is set.
        enhancer = LoudnessEnhancer(0)
        mDataBind.apply {
            // Selected means playing: the play button and onResume both read this state to drive
            // the player.
            ivPlay.isSelected = true
            enhancer?.enabled = true
            AppSettings.progress.asLiveData().observe(this@LoudFragment, Observer {
                // The label and gain use the seek bar's own progress, not the value emitted by the
                // flow.
                val value = seekBar.progress
                tvProgress.text = "$value%"
                // Maps progress linearly so that 200 gives 8000 millibels of target gain; for
                // example, 50 gives 50 / 200 * 8000 = 2000.
                val real = (value / 200f * 8000).toInt()
                enhancer?.setTargetGain(real)
                progress = value
            })

            // Ensures the popup is built only once per fragment instance, even if initView runs
            // again.
            if (popupView == null) {
                popupView = XPopup.Builder(requireActivity())
                    .g(true)
                    .i(false)
                    .h(false)
                    .d(false)
                    .e(false)
                    .f(false)
                    .setPopupCallback(object : SimpleCallback(){
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // Reapplies the immersion bar after each dismissal, as the other
                            // popups do too.
                            initImmersionBar()
                            // Premium users who close the TimeDialog are shown the GuideDialog
                            // next.
                            if(BillingManager.getInstance().isPremium){
                                XPopup.Builder(requireActivity())
                                    .g(true)
                                    .i(false)
                                    .h(false)
                                    .d(false)
                                    .e(false)
                                    .f(false)
                                    .setPopupCallback(object : SimpleCallback(){
                                        override fun onDismiss(popupView: BasePopupView) {
                                            super.onDismiss(popupView)
                                            initImmersionBar()
                                        }
                                    })
                                    .asCustom(GuideDialog(requireActivity()))
                                    .show()
                            }
                        }
                    })
                    .asCustom(TimeDialog(requireActivity()))
            }
            // First-run hint: the DragDialog is shown while isNew is set, and isNew is cleared
            // when a drag ends in onStopDrag.
            if (AppSettings.isNew) {
                XPopup.Builder(requireActivity())
                    .h(false)
                    .i(false)
                    .g(true)
                    .e(false)
                    .setPopupCallback(object : SimpleCallback(){
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            initImmersionBar()
                        }
                    })
                    .asCustom(DragDialog(requireActivity()))
                    .show()
            }
            // Loops the bundled asset track through the view model's player with repeat mode all.
            model.playMusic("asset:///Music 1.mp3", Player.REPEAT_MODE_ALL)
            seekBar.setOnChangeListener(object : ArcSeekBar.SeekBarListener {
                override fun onPressChanged(pressed: Boolean) {
                }
                override fun onStartDrag() {
                }

                override fun onProgressChanged(progress: Float, max: Float, fromUser: Boolean) {
                    // Only user changes are gated; programmatic changes, such as the snap-back
                    // below, pass through untouched.
                    if (fromUser) {
                        // While isNew is true, any user may drag freely, so the first drag works
                        // without premium.
                        if (AppSettings.isNew) {
                            AppSettings.progress = flowOf(progress.toInt())
                            return
                        }
                        // 支付版本
                        if (BillingManager.getInstance().isPremium) {
                            AppSettings.progress = flowOf(progress.toInt())
                            return
                        }
                        // The change is rejected: the last applied value is restored and the
                        // TimeDialog popup is shown unless it is already showing.
                        seekBar.progress = this@LoudFragment.progress
                        popupView?.let {
                            if (!it.isShow()) it.show()
                        }
                    }
                }

                override fun onStopDrag(fromUser: Boolean) {
                    // Runs at the end of every drag, whether or not it came from the user, so the
                    // free first drag ends after one gesture.
                    AppSettings.isNew = false
                }
            })
            ivPlay.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // For example, with an interval of 500 and the last click at 1000, a click at 1300
                // is ignored but still moves lastClickTime to 1300, so tapping faster than the
                // interval keeps every tap ignored.
                val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
                // The last click time is updated on every click, also on ignored ones
                ClickThrottle.lastClickTime = currentTimeMillis
                if (clickable) {
                    // Users without premium cannot toggle playback; they see the TimeDialog popup
                    // instead.
                    if (BillingManager.getInstance().isPremium) {
                        ivPlay.isSelected = ivPlay.isSelected.not()
                        model.player.setPlayWhenReady(ivPlay.isSelected)
                    } else {
                        popupView?.let {
                            if (!it.isShow()) it.show()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player and the enhancer are released only here, after the fragment is gone, not when
        // the view is torn down.
        model.player.release()
        enhancer?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops while the fragment is off screen and restarts in onResume unless the user
        // paused it.
        model.player.setPlayWhenReady(false)
    }

    override fun onResume() {
        super.onResume()
        model.player.setPlayWhenReady(mDataBind.ivPlay.isSelected)
    }
}
