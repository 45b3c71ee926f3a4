/*
 * Runs the subscription screen: a looping sound starts when the view is built, and three throttled
 * buttons lead to the privacy screen, to a purchase query, or to a two-stage continue flow. The
 * continue button's selected flag holds the stage. It starts cleared, so the first tap shows an
 * interstitial ad and, once that succeeds, a loading popup whose dismissal sets the flag. The next
 * tap shows the subscription popup and, when that is dismissed, navigates to the loud screen with
 * clearCatchOptions. The sound player is released when the fragment is destroyed.
 */
package com.common.loud.ui.main.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import app.billing2.BillingManager
import com.android.billingclient.api.Purchase
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentSubBinding
import app.ui.InterstitialAdManager
import app.task.Promise
import com.common.loud.ui.dialog.LoadingDialog
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.options
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import com.common.loud.widget.SubDialog
import com.google.android.exoplayer2.Player
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import org.koin.androidx.viewmodel.ext.android.viewModel

class SubFragment : BaseDataBindVMFragment<FragmentSubBinding>() {

    private val model by viewModel<MainViewModel>()

    override fun getLayoutId(): Int = R.layout.fragment_sub

    override fun getViewModel(): BaseViewModel = getMainViewModel()

    override fun initView() {
        with(mDataBind) {
            // Cleared here so the first continue tap takes the ad branch rather than the popup
            // branch.
            tvContinue.isSelected = false
            btSub.setOnClickListener(PurchaseClickListener(btSub, this@SubFragment))
            // Repeat-all mode keeps the asset looping until the player is released in onDestroy.
            getMainViewModel().playAudio("asset:///sub.mp3", Player.REPEAT_MODE_ALL)
            // The binding is passed in so the listener can read tvContinue's selected flag at
            // click time.
            tvContinue.setOnClickListener(ContinueClickListener(tvContinue, this, this@SubFragment))
            tvPrivacy.setOnClickListener(PrivacyClickListener(tvPrivacy, this@SubFragment))
        }
    }


    fun getMainViewModel(): MainViewModel = model

    class PrivacyClickListener(
        private val view: View,
        private val fragment: SubFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // Clicks that come too soon after the previous one are ignored
            val currentTimeMillis = System.currentTimeMillis()
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            // The timestamp is stored even when a click is rejected, so a steady stream of taps
            // keeps extending the block. With a 500 ms interval, taps at 0, 300 and 600 ms let
            // only the first through, because each gap is measured from the tap just before it.
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable) {
                fragment.findNavController().navigate(
                    SubFragmentDirections.actionFragmentSubToFragmentPrivacy(),
                    options
                )
            }
        }
    }

    /**
     * Called only after an interstitial ad finishes successfully. Dismissing this popup is what
     * moves the continue button into its second stage by selecting it.
     */
    fun showLoadingDialog() {
        XPopup.Builder(requireActivity())
            .e(false)
            .g(true).d(false).i(false).h(false).f(false).setPopupCallback(
                object : SimpleCallback() {

                    override fun onDismiss(view: BasePopupView?) {
                        super.onDismiss(view)

                        with(mDataBind) {
                            tvContinue.isSelected = true

                            initImmersionBar()
                        }
                    }
                }
            ).asCustom(LoadingDialog(requireActivity())).show()
    }

    class PurchaseClickListener(
        private val view: View,
        private val fragment: SubFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable) {
                // Navigation happens whenever the query promise succeeds, and the returned
                // purchase list is not inspected. A failed query leaves the user on this screen.
                BillingManager.getInstance().queryPurchases(fragment.requireActivity())
                    .addFinallyListener(
                        object : Promise.CompletionListener<MutableList<Purchase>> {
                            override fun onComplete(promise: Promise<MutableList<Purchase>>) {
                                if (promise.isSuccess()) {
                                    fragment.findNavController().navigate(
                                        SubFragmentDirections.actionFragmentSubToFragmentLoud(),
                                        clearCatchOptions
                                    )
                                }
                            }
                        }
                    )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the playAudio call in initView, so the looping sound stops when the fragment
        // goes away.
        getMainViewModel().player.release()
    }

    class ContinueClickListener(
        private val view: View,
        private val binding: FragmentSubBinding,
        private val fragment: SubFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable) {
                with(binding) {
                    // Selected means the loading popup from the ad branch has already been
                    // dismissed, so this tap finishes the flow.
                    if (tvContinue.isSelected) {
                        XPopup.Builder(fragment.requireActivity()).g(true)
                            .i(false).h(false).d(false).e(false).f(false).setPopupCallback(
                                object : SimpleCallback() {
                                    override fun onDismiss(view: BasePopupView?) {
                                        super.onDismiss(view)
                                        // Navigating from onDismiss ties leaving the screen to the
                                        // subscription popup closing.
                                        fragment.findNavController().navigate(
                                            SubFragmentDirections.actionFragmentSubToFragmentLoud(),
                                            clearCatchOptions
                                        )
                                        fragment.initImmersionBar()
                                    }
                                }
                            )
                            .asCustom(SubDialog(fragment.requireActivity())).show()
                    } else {
                        // If the ad promise fails, nothing else happens and the button stays
                        // unselected, so the next tap tries the ad again.
                        InterstitialAdManager.getInstance().showAd()
                            .addFinallyListener(
                                object : Promise.CompletionListener<Void> {
                                    override fun onComplete(promise: Promise<Void>) {
                                        if (promise.isSuccess()) {
                                            fragment.showLoadingDialog()
                                        }
                                    }
                                }
                            )
                    }
                }
            }
        }
    }
}
