package com.common.loud.util

import android.view.View

/**
 * One timestamp for every throttled view: a tap on any of them blocks the others for one interval.
 */
object ClickThrottle {
    var lastClickTime = 0L
    const val clickInterval = 500L
}

/**
 * Runs the action only when the throttle interval has passed since the last throttled tap.
 */
fun View.click(action: (View) -> Unit) = setOnClickListener {
    val currentTimeMillis = System.currentTimeMillis()
    val clickable = currentTimeMillis - ClickThrottle.lastClickTime >= ClickThrottle.clickInterval
    // The time is updated even on a blocked tap. Taps at 0, 400 and 800 ms run only the first,
    // because each one renews the block.
    ClickThrottle.lastClickTime = currentTimeMillis
    if (clickable) action(it)
}
