/*
 * Plays the welcome GIF once and, when it finishes, routes the user by subscription state: premium
 * users go to the loud screen and everyone else to the first guide screen, both with
 * clearCatchOptions. Navigation is driven entirely by the animation listener, so the screen stays
 * put until the single loop ends.
 */
package com.common.loud.ui.main.fragment

import androidx.navigation.fragment.findNavController
import app.billing2.BillingManager
import com.common.loud.R
import com.common.loud.base.fragment.BaseDataBindVMFragment
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.FragmentWelcomeBinding
import com.common.loud.ui.main.clearCatchOptions
import com.common.loud.ui.main.viewmodel.MainViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable

class WelcomeFragment : BaseDataBindVMFragment<FragmentWelcomeBinding>() {

    private val model by viewModel<MainViewModel>()

    override fun getLayoutId(): Int = R.layout.fragment_welcome

    override fun getViewModel(): BaseViewModel = getMainViewModel()

    override fun initView() {
        with(mDataBind) {
            // createFromResource gives a nullable drawable and every later call uses safe access,
            // so a null result shows no image and never triggers navigation.
            val gifDrawable = GifDrawable.createFromResource(
                resources,
                R.drawable.home_bg
            )
            // With one loop, onAnimationCompleted fires once, so navigation is attempted only a
            // single time.
            gifDrawable?.setLoopCount(1)
            gifDrawable?.addAnimationListener(
                object : AnimationListener {
                    override fun onAnimationCompleted(loopNumber: Int) {
                        // Premium users go straight to the loud screen, everyone else to the guide
                        if (BillingManager.getInstance().isPremium()) {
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

    fun getMainViewModel(): MainViewModel = model

    override fun onDestroy() {
        // Releases the view model's player before super.onDestroy runs, which is the reverse of
        // the order used in SubFragment.
        getMainViewModel().player.release()
        super.onDestroy()
    }
}
