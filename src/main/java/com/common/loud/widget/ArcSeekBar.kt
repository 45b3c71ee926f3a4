/*
 * Draws a circular track and a filled arc for the current value, and turns a touch into a value
 * from the touch's angle around the view's centre. Progress changes from code and from touch both
 * go through changeProgress, which clamps the value, redraws and tells the listener. Touch
 * handling reports press, drag start and drag stop to the listener around each gesture.
 */
package com.common.loud.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A seek bar drawn as an arc of 270 degrees, open at the bottom, from 0 to [max].
 */
class ArcSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface SeekBarListener {
        fun onPressChanged(pressed: Boolean)
        fun onStartDrag()
        fun onProgressChanged(progress: Float, max: Float, fromUser: Boolean)
        fun onStopDrag(fromUser: Boolean)
    }

    val max = 200
    private var value = 0
    private var listener: SeekBarListener? = null
    private val arc = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Setting it from code redraws the bar and reports the change as not from the user.
     */
    var progress: Int
        get() = value
        set(progress) = changeProgress(progress, false)

    fun setOnChangeListener(listener: SeekBarListener) {
        this.listener = listener
    }

    private fun changeProgress(progress: Int, fromUser: Boolean) {
        // Clamps to the range 0 to max, so setting 250 stores 200 and setting -5 stores 0.
        value = progress.coerceIn(0, max)
        invalidate()
        listener?.onProgressChanged(value.toFloat(), max.toFloat(), fromUser)
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a tenth of the smaller side, and the radius is inset by one full stroke so
        // the rounded ends stay inside the view; for example, 200 px gives a stroke of 20 and a
        // radius of 80.
        paint.strokeWidth = min(width, height) / 10f
        val radius = min(width, height) / 2f - paint.strokeWidth
        arc.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        paint.color = Color.LTGRAY
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, paint)
        paint.color = Color.rgb(255, 87, 34)
        // The math is in Float, so a value of 100 out of 200 sweeps 135 degrees.
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE * value / max, false, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops the parent, such as a scrolling list, from taking over the gesture once it
                // starts here.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onPressChanged(true)
                listener?.onStartDrag()
                drag(event)
            }
            MotionEvent.ACTION_MOVE -> drag(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener?.onPressChanged(false)
                listener?.onStopDrag(true)
            }
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true
    }

    /**
     * Maps the touch to its angle along the arc; touches in the open gap are ignored.
     */
    private fun drag(event: MotionEvent) {
        // Because y grows downward on screen, atan2 gives degrees clockwise from the right, and
        // START_ANGLE 135 is the lower left.
        val degrees = Math.toDegrees(atan2(event.y - height / 2.0, event.x - width / 2.0))
        // Adding 720 keeps the remainder non-negative. For example, a touch straight up is -90
        // degrees, and (-90 - 135 + 720) % 360 = 135, the middle of the arc, which gives progress
        // 100.
        val along = (degrees - START_ANGLE + 720) % 360
        // Angles above 270 fall in the bottom gap and leave the value unchanged.
        if (along <= SWEEP_ANGLE) {
            val progress = (along / SWEEP_ANGLE * max).roundToInt()
            if (progress != value) changeProgress(progress, true)
        }
    }

    private companion object {
        const val START_ANGLE = 135f
        const val SWEEP_ANGLE = 270f
    }
}
