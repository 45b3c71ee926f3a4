package com.common.loud.ui.main.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.common.loud.R

/**
 * The navigation actions that leave this screen, as Safe Args would generate them.
 */
class SubFragmentDirections private constructor() {
    companion object {
        /**
         * Neither action carries arguments. Each id must exist in the graph at the sub screen.
         */
        fun actionFragmentSubToFragmentPrivacy(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_sub_to_fragment_privacy)

        fun actionFragmentSubToFragmentLoud(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_sub_to_fragment_loud)
    }
}
