package com.common.loud.ui.main

import androidx.navigation.navOptions
import com.common.loud.R

val options = navOptions {
    anim {
        enter = 2130772017
        exit = 2130772018
        popEnter = 2130772016
        popExit = 2130772019
    }
}

/**
 * This uses the same animations as `options`. It also avoids a duplicate top destination and pops
 * back to bottomBarFragment first.
 */
val clearCatchOptions = navOptions {
    anim {
        enter = 2130772017
        exit = 2130772018
        popEnter = 2130772016
        popExit = 2130772019
    }
    launchSingleTop = true
    // 导航前将返回栈弹出至 bottomBarFragment
    popUpTo = R.id.bottomBarFragment
}
