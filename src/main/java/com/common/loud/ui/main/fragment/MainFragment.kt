/*
 * Drives the main screen: a horizontal carousel of sources whose centred item becomes the player's
 * current track, with play, previous and next buttons and a seek bar that sets the loudness boost.
 * When scrolling settles, the centred index is published to model.position, and the position
 * observer updates the title, pauses playback and seeks the player there. The percentage saved in
 * AppSettings feeds the seek bar, its label and the enhancer gain. Playing and moving the slider
 * need a premium purchase; otherwise a dialog opens and its dismissal checks premium status again.
 * The player and enhancer are released when the fragment is destroyed.
 */
package com.common.loud.ui.main.fragment

import android.annotation.SuppressLint
import android.media.audiofx.LoudnessEnhancer
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.RecyclerView
import app.billing2.BillingManager
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import app.settings.AppSettings
import com.common.loud.databinding.FragmentMainBinding
import com.common.loud.transformer.ItemTransformer2
import com.common.loud.ui.main.adapter.ListAdapter
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import com.common.loud.util.DensityUtils
import com.common.loud.widget.GalleryLayoutManager
import com.common.loud.widget.GuideItemDecoration
import com.common.loud.widget.SubDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.coroutines.flow.flowOf
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainFragment : BaseDataBindVMFragment<FragmentMainBinding>(), SeekBar.OnSeekBarChangeListener {

    /**
     * Slider dialog, built on the first non-premium drag and reused so later drags don't build
     * another.
     */
    private var popup: BasePopupView? = null
    /**
     * Created in initView and released in onDestroy; it is null before initView, so every use goes
     * through ?.
     */
    private var enhancer: LoudnessEnhancer? = null

    private val model by viewModel<MainViewModel>()
    /**
     * Lazy, so the view model is resolved and its items are read only on first access.
     */
    private val adapter: ListAdapter by lazy { ListAdapter(model.items()) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun getViewModel(): BaseViewModel {
        return model
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Session 0 attaches the enhancer to the global output mix. It starts enabled only if the
        // user is already premium, and is enabled later by the slider or by a dialog dismissal
        // after a purchase.
        enhancer = LoudnessEnhancer(0).also {
            it.setEnabled(BillingManager.getInstance().isPremium)
        }
        val manager = GalleryLayoutManager(RecyclerView.HORIZONTAL).apply {
            setItemTransformer(ItemTransformer2())
        }
        mDataBind.rvList.layoutManager = manager
        mDataBind.rvList.adapter = adapter
        mDataBind.rvList.addItemDecoration(GuideItemDecoration(-DensityUtils.dp2px(requireActivity(), 20f)))
        manager.attach(mDataBind.rvList)
        // The player gets the same list that the carousel and the title lookup index into, so a
        // carousel position is also a playlist index.
        model.setPlaylist(model.sources())
        mDataBind.rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Publish the centred item once scrolling has settled, so mid-fling positions are
                // never published.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    model.position.postValue(manager.curSelectedPos)
                }
            }
        })
        // Every new position pauses and rewinds. For example, settling on item 2 shows
        // sources()[2].first, clears the play button and seeks to item 2 at 0 ms, so the user must
        // press play again.
        model.position.observe(this, Observer {
            mDataBind.tvName.text = model.sources()[it].first
            mDataBind.ivPlay.isSelected = false
            model.player.setPlayWhenReady(false)
            model.player.seekTo(it, 0L)
        })
        mDataBind.ivLeft.setOnClickListener {
            // Ignore clicks that arrive within the throttle interval
            val now = System.currentTimeMillis()
            // All three buttons share this timestamp, and it is updated even when a click is
            // rejected. A steady run of taps faster than the interval is therefore ignored, and a
            // tap on one button blocks the others for the interval.
            val passed = now - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = now
            if (passed) {
                mDataBind.ivPlay.isSelected = false
                model.player.setPlayWhenReady(false)
                // This only scrolls; the new position is published by the scroll listener once the
                // list settles, not here.
                if (model.position.value!! > 0) {
                    mDataBind.rvList.smoothScrollToPosition(model.position.value!! - 1)
                }
            }
        }
        mDataBind.ivRight.setOnClickListener {
            val now = System.currentTimeMillis()
            val passed = now - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = now
            if (passed) {
                mDataBind.ivPlay.isSelected = false
                model.player.setPlayWhenReady(false)
                // Next moves only while the position is below 3, so this button never goes past
                // index 3.
                if (model.position.value!! < 3) {
                    mDataBind.rvList.smoothScrollToPosition(model.position.value!! + 1)
                }
            }
        }
        // Replays the saved percentage into the slider, the label and the gain; for example, 50
        // becomes 50 / 100 * 8000 = 4000 mB and 100 becomes 8000 mB.
        AppSettings.progress.asLiveData().observe(this, Observer {
            mDataBind.seekBar.progress = it
            mDataBind.tvPercent.text = "$it%"
            // Map 0..100 percent onto a target gain of 0..8000 mB
            enhancer?.setTargetGain((it.toFloat() / 100 * 8000).toInt())
        })
        mDataBind.ivPlay.setOnClickListener {
            val now = System.currentTimeMillis()
            val passed = now - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = now
            if (passed) {
                // For premium users the button's selected state is itself the play flag, so one
                // tap toggles both.
                if (BillingManager.getInstance().isPremium) {
                    mDataBind.ivPlay.isSelected = !mDataBind.ivPlay.isSelected
                    model.player.setPlayWhenReady(mDataBind.ivPlay.isSelected)
                } else {
                    // Non-premium taps build a new dialog each time. On dismissal premium is
                    // checked again, so a purchase made inside the dialog starts playback at once
                    // and switches the enhancer on.
                    XPopup.Builder(requireActivity()).g(true).i(false).h(false)
                        .d(false).e(false).f(false)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(view: BasePopupView?) {
                                super.onDismiss(view)
                                if (BillingManager.getInstance()
                                        .isPremium
                                ) {
                                    mDataBind.ivPlay.isSelected =
                                        !mDataBind.ivPlay.isSelected
                                    model.player
                                        .setPlayWhenReady(mDataBind.ivPlay.isSelected)
                                    enhancer?.setEnabled(true)
                                }
                            }
                        })
                        .asCustom(SubDialog(requireActivity()))
                        .show()
                }
            }
        }
        mDataBind.seekBar.setOnSeekBarChangeListener(this)
    }

    /**
     * The player and enhancer are released before the superclass teardown, and both are no longer
     * usable afterwards.
     */
    override fun onDestroy() {
        model.player.release()
        enhancer?.release()
        super.onDestroy()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic changes, such as the snap back to 0 below or the observer restoring the
        // saved value, arrive with fromUser false and are ignored. They therefore neither save a
        // value nor reopen the dialog.
        if (fromUser) {
            if (BillingManager.getInstance().isPremium) {
                // Saves the value as a one-element flow in AppSettings and switches the enhancer
                // on, since it may have been created disabled.
                AppSettings.progress = flowOf(progress)
                enhancer?.setEnabled(true)
            } else {
                // Without a purchase the slider snaps back and the subscription dialog is shown
                mDataBind.seekBar.progress = 0

                if (popup == null) {
                    popup = XPopup.Builder(requireActivity())
                        .g(true)
                        .i(false)
                        .h(false)
                        .d(false)
                        .e(false)
                        .f(false)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(view: BasePopupView?) {
                                super.onDismiss(view)
                                if (BillingManager.getInstance().isPremium) {
                                    enhancer?.setEnabled(true)
                                }
                            }
                        })
                        .asCustom(SubDialog(requireActivity()))
                }
                // The local copy lets the null check smart-cast. Showing the dialog only when it
                // is not already visible keeps continued dragging from showing it again.
                val current = popup
                if (current != null && !current.isShow()) {
                    popup?.show()
                }
            }
        }
    }

    /**
     * Required by the listener interface; only progress changes are handled.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
