package com.common.loud.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that scrolls itself a little on a fixed delay until it is detached.
 */
class AutoPollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val poll = object : Runnable {
        override fun run() {
            // 2 px every 16 ms is about 125 px per second.
            scrollBy(STEP, 0)
            postDelayed(this, DELAY)
        }
    }

    fun start() {
        // Removes any pending run first, so calling start twice does not double the speed.
        removeCallbacks(poll)
        postDelayed(poll, DELAY)
    }

    override fun onDetachedFromWindow() {
        // Without this, the runnable keeps rescheduling itself after the view leaves the window.
        removeCallbacks(poll)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val STEP = 2
        const val DELAY = 16L
    }
}
