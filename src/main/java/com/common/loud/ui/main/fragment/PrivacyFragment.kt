/*
 * Shows the privacy screen and wires its back icon to pop the navigation back stack, but only when
 * enough time has passed since the last throttled click. The base fragment gets the layout and
 * view model through the overrides, and the Koin view model is created lazily on first access.
 */
package com.common.loud.ui.main.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentPrivacyBinding
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import org.koin.androidx.viewmodel.ext.android.viewModel

class PrivacyFragment : BaseDataBindVMFragment<FragmentPrivacyBinding>() {

    private val model by viewModel<MainViewModel>()

    override fun getLayoutId(): Int = R.layout.fragment_privacy

    override fun getViewModel(): BaseViewModel = getMainViewModel()

    override fun initView() {
        with(mDataBind) {
            ivBack.setOnClickListener(BackClickListener(ivBack, this@PrivacyFragment))
        }
    }

    fun getMainViewModel(): MainViewModel = model

    class BackClickListener(
        private val view: View,
        private val fragment: PrivacyFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // Clicks that come too soon after the previous one are ignored
            val currentTimeMillis = System.currentTimeMillis()
            // The ClickThrottle timestamp is shared with the listeners on the other screens, so a
            // recent tap on any of them also blocks this one.
            val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
            ClickThrottle.lastClickTime = currentTimeMillis
            if (clickable) {
                fragment.findNavController().popBackStack()
            }
        }
    }
}
