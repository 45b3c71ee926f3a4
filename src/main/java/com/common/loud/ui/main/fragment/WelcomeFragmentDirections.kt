package com.common.loud.ui.main.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.common.loud.R

/**
 * The navigation actions that leave this screen, as Safe Args would generate them.
 */
class WelcomeFragmentDirections private constructor() {
    companion object {
        /**
         * Neither action carries arguments. Each id must exist in the graph at the welcome screen.
         */
        fun actionFragmentWelcomeToFragmentLoud(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_welcome_to_fragment_loud)

        fun actionFragmentWelcomeToFragmentGuide1(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_welcome_to_fragment_guide1)
    }
}
