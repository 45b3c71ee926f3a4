package com.common.loud.ui.main.fragment

import androidx.navigation.fragment.findNavController
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentWelcomeBinding
import com.common.loud.helper.purchase.PurchaseHelper
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.viewmodel.MainViewModel
import k.a.a.a
import k.a.a.b_2
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class WelcomeFragment : BaseDataBindVMFragment<FragmentWelcomeBinding>() {

    private val viewModel: Lazy<MainViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            null,
            null,
            { ViewModelOwner.from(this, this) },
            MainViewModel::class,
            null
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_welcome

    override fun getViewModel(): BaseViewModel = getMainViewModel()

    override fun initView() {
        with(getBinding()) {
            val gifDrawable = b_2.c(
                resources,
                R.drawable.home_bg
            )
            gifDrawable?.j(1)
            gifDrawable?.a(
                object : a {
                    override fun a(i: Int) {
                        // Premium users go straight to the main screen, everyone else to the guide
                        if (PurchaseHelper.instance().isPremium()) {
                            findNavController().navigate(
                                WelcomeFragmentDirections.actionFragmentWelcomeToFragmentLoud(),
                                clearCatchOptions
                            )
                        } else {
                            findNavController().navigate(
                                WelcomeFragmentDirections.actionFragmentWelcomeToFragmentGuide1(),
                                clearCatchOptions
                            )
                        }
                    }
                }
            )
            ivWelcome.setImageDrawable(gifDrawable)
        }
    }

    fun getMainViewModel(): MainViewModel = viewModel.value

    override fun onDestroy() {
        getMainViewModel().player.L0()
        super.onDestroy()
    }
}
