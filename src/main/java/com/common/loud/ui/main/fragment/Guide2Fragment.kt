/*
 * Plays a looping bundled video through the view model's player, mirrors its position on a
 * progress bar and routes the user to the next screen. The listener is registered before playback
 * starts, and it begins polling the position once the player reports ready. Both play buttons go
 * straight to the loud screen for premium users; otherwise they query purchases first. Close and
 * system back both lead to the third guide screen.
 */
package com.common.loud.ui.main.fragment

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.coroutineScope
import androidx.navigation.fragment.findNavController
import app.billing2.BillingManager
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentGuide2Binding
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.click
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class Guide2Fragment : BaseDataBindVMFragment<FragmentGuide2Binding>() {
    private val model by viewModel<MainViewModel>()

    override fun getLayoutId(): Int = R.layout.fragment_guide_2

    override fun getViewModel(): BaseViewModel = model

    override fun initView() {
        mDataBind.player.run {
            player = model.player
            // Added before play is called, so the ready state from this playback reaches the
            // listener.
            model.player.addListener(playerListener)
            // Repeat-all restarts the clip at its end, so it loops for as long as the screen is
            // shown.
            model.play("asset:///sub_play.mp4", Player.REPEAT_MODE_ALL)
        }
        mDataBind.cdPlay.click {
            if (BillingManager.getInstance().isPremium) {
                findNavController().navigate(Guide2FragmentDirections.actionFragmentGuide2ToFragmentLoud(), clearCatchOptions)
            } else {
                // Navigation happens only inside the finally listener and only when the query
                // result is a success; a failed query leaves the user on this screen.
                BillingManager.getInstance().queryPurchases(requireActivity()).addFinallyListener {
                    if (it.isSuccess){
                        findNavController().navigate(Guide2FragmentDirections.actionFragmentGuide2ToFragmentLoud(), clearCatchOptions)
                    }
                }
            }

        }
        // Uses the same premium check and purchase-query path as the play card above.
        mDataBind.btSub.click {
            if (BillingManager.getInstance().isPremium) {
                findNavController().navigate(Guide2FragmentDirections.actionFragmentGuide2ToFragmentLoud(), clearCatchOptions)
            } else {
                BillingManager.getInstance().queryPurchases(requireActivity()).addFinallyListener {
                    if (it.isSuccess){
                        findNavController().navigate(Guide2FragmentDirections.actionFragmentGuide2ToFragmentLoud(), clearCatchOptions)
                    }
                }
            }
        }
        mDataBind.ivClose.click {
            findNavController().navigate(Guide2FragmentDirections.actionFragmentGuide2ToFragmentGuide3(), clearCatchOptions)
        }
        // Tied to this fragment's lifecycle and created enabled, so back goes to the third guide
        // screen instead of the default pop while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this,object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                findNavController().navigate(Guide2FragmentDirections.actionFragmentGuide2ToFragmentGuide3(), clearCatchOptions)
            }

        })
    }

    /**
     * Keeps the current polling coroutine so that each new ready state cancels the old loop before
     * starting another.
     */
    private var pollJob: Job? = null

    private val playerListener = object : Player.EventListener{
        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)

            if (playbackState == Player.STATE_READY) {
                // Duration and position share milliseconds, so a 15000 ms clip gives a max of
                // 15000, and a position of 7500 fills half the bar.
                mDataBind.progress.max = model.player.duration.toInt()
                // Poll the playback position every 10 ms and mirror it on the progress bar
                pollJob?.cancel()
                // The lifecycle scope cancels the loop when the fragment is destroyed, and each
                // progress write switches to Main because views may only be touched on the main
                // thread.
                pollJob = lifecycle.coroutineScope.launch(Dispatchers.IO) {
                    while (isActive) {
                        delay(10)
                        withContext(Dispatchers.Main) {
                            mDataBind.progress.progress = model.player.currentPosition.toInt()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources when the fragment is destroyed.
        model.player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
