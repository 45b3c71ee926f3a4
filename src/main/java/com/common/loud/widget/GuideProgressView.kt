/*
 * Draws a horizontal bar whose green part covers progress percent of the width over a light grey
 * track. Calling start drives progress from 0 to 100 over three seconds, redrawing the bar and
 * reporting each frame's value to the caller.
 */
package com.common.loud.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Guide 3's bar for step one: it fills from 0 to 100.
 */
class GuideProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Starts filling the bar and reports each value, ending with 100.
     */
    fun start(callback: (Int) -> Unit) {
        ValueAnimator.ofInt(0, 100).apply {
            duration = 3000
            addUpdateListener {
                progress = it.animatedValue as Int
                invalidate()
                callback(progress)
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = Color.LTGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.rgb(76, 175, 80)
        // Dividing by 100f keeps the fill in floating point, so on a 300-pixel-wide view at
        // progress 40 the green rectangle ends at 120.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
