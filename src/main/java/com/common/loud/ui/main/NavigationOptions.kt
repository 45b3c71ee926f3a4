/*
 * Defines two shared NavOptions for navigation calls. Both slide new screens in from the right and
 * reverse the slides when popping back.
 */
package com.common.loud.ui.main

import androidx.navigation.navOptions
import com.common.loud.R

val options = navOptions {
    anim {
        enter = R.anim.slide_in_right
        exit = R.anim.slide_out_left
        popEnter = R.anim.slide_in_left
        popExit = R.anim.slide_out_right
    }
}

val clearCatchOptions = navOptions {
    anim {
        enter = R.anim.slide_in_right
        exit = R.anim.slide_out_left
        popEnter = R.anim.slide_in_left
        popExit = R.anim.slide_out_right
    }
    // Avoids a second copy when the target is already on top.
    launchSingleTop = true
    // 导航前将返回栈弹出至 bottomBarFragment
    popUpTo = R.id.bottomBarFragment
}
