package com.common.loud.ui.main.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import c.g.b.e_2
import c.g.b.h.h_2
import com.android.billingclient.api.Purchase
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentSubBinding
import app.ui.InterstitialAdManager
import com.common.loud.helper.purchase.PurchaseHelper
import app.task.Promise
import com.common.loud.ui.dialog.LoadingDialog
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.options
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import com.common.loud.widget.SubDialog
import com.lxj.xpopup.core.BasePopupView
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SubFragment : BaseDataBindVMFragment<FragmentSubBinding>() {

    private val viewModel: Lazy<MainViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            null,
            null,
            { ViewModelOwner.from(this, this) },
            MainViewModel::class,
            null
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_sub

    override fun getViewModel(): BaseViewModel = getMainViewModel()

    override fun initView() {
        with(getBinding()) {
            tvContinue.isSelected = false
            btSub.setOnClickListener(PurchaseClickListener(btSub, this@SubFragment))
            getMainViewModel().playAudio("asset:///sub.mp3", 2)
            tvContinue.setOnClickListener(ContinueClickListener(tvContinue, this, this@SubFragment))
            tvPrivacy.setOnClickListener(PrivacyClickListener(tvPrivacy, this@SubFragment))
        }
    }


    fun getMainViewModel(): MainViewModel = viewModel.value

    class PrivacyClickListener(
        private val view: View,
        private val fragment: SubFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // Clicks that come too soon after the previous one are ignored
            val currentTimeMillis = System.currentTimeMillis()
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable) {
                fragment.findNavController().navigate(
                    SubFragmentDirections.actionFragmentSubToFragmentPrivacy(),
                    options
                )
            }
        }
    }

    fun showLoadingDialog() {
        e_2.a(requireActivity())
            .e(false)
            .g(true).d(false).i(false).h(false).f(false).k(
                object : h_2() {

                    override fun f(view: BasePopupView?) {
                        super.f(view)

                        with(getBinding()) {
                            tvContinue.isSelected = true

                            initImmersionBar()
                        }
                    }
                }
            ).c(LoadingDialog(requireActivity())).D()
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
                PurchaseHelper.instance().queryPurchases(fragment.requireActivity())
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
        getMainViewModel().player.L0()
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
                    if (tvContinue.isSelected) {
                        e_2.a(fragment.requireActivity()).g(true)
                            .i(false).h(false).d(false).e(false).f(false).k(
                                object : h_2() {
                                    override fun f(view: BasePopupView?) {
                                        super.f(view)
                                        fragment.findNavController().navigate(
                                            SubFragmentDirections.actionFragmentSubToFragmentLoud(),
                                            clearCatchOptions
                                        )
                                        fragment.initImmersionBar()
                                    }
                                }
                            )
                            .c(SubDialog(fragment.requireActivity())).D()
                    } else {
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
