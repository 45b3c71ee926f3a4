package com.common.loud.ui.main.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.common.loud.R

/**
 * The navigation actions that leave this screen, as Safe Args would generate them.
 */
class Guide3FragmentDirections private constructor() {
    companion object {
        /**
         * This action carries no arguments; its id must exist in the graph at guide3.
         */
        fun actionFragmentGuide3ToFragmentLoud(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_guide3_to_fragment_loud)
    }
}
