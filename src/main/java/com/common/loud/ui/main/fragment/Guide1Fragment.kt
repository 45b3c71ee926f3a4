/*
 * Shows the first guide screen and moves to the second guide screen when the next button is
 * tapped, with taps throttled through timestamps kept on ClickThrottle. Koin supplies
 * MainViewModel, which is returned to the base fragment as this screen's view model.
 */
package com.common.loud.ui.main.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentGuide1Binding
import app.result.EmptyOutcome
import app.result.SuccessOutcome
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.common.loud.util.ClickThrottle
import org.koin.androidx.viewmodel.ext.android.viewModel

class Guide1Fragment : BaseDataBindVMFragment<FragmentGuide1Binding>() {
    val mainViewModel: MainViewModel by viewModel()

    override fun getLayoutId() = R.layout.fragment_guide1

    /**
     * Hands the same Koin-provided MainViewModel instance to the base fragment.
     */
    override fun getViewModel(): BaseViewModel = mainViewModel

    override fun initView() {
        mDataBind.btNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Ignore clicks that follow the previous one too closely.
                val currentTimeMillis = System.currentTimeMillis()
                val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
                // The timestamp is stored even for rejected taps, so rapid tapping keeps extending
                // the block; with a 500 ms interval, taps at 1000 and 1400 leave the next accepted
                // tap at 1900 or later.
                ClickThrottle.lastClickTime = currentTimeMillis
                if (clickable) {
                    findNavController().navigate(
                        Guide1FragmentDirections.actionFragmentGuide1ToFragmentGuide2(),
                        clearCatchOptions
                    )
                    SuccessOutcome(Unit)
                } else {
                    EmptyOutcome.instance
                }
            }

        });
    }

}
