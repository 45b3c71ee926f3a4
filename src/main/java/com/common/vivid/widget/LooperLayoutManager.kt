/*
 * Lays items left to right in one horizontal row and scrolls it. With looping on, scrolling past
 * either end continues with the item from the other end. scrollHorizontallyBy has fill add the
 * items that a move brings into view, shifts all children, then recycles those that left the
 * screen. Child index order always matches screen order, which fill relies on when it reads the
 * first and last child.
 */
package com.common.vivid.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in a row; with looping on, the first item follows the last one and the other way
 * round, so the row never ends.
 */
class LooperLayoutManager : RecyclerView.LayoutManager() {

    private var looperEnabled = true

    fun setLooperEnabled(enabled: Boolean) {
        looperEnabled = enabled
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        // With a width of 1000 and items 400 wide, positions 0, 1 and 2 are placed at 0, 400 and
        // 800; left is then 1200 and the loop stops.
        var left = 0
        for (position in 0 until itemCount) {
            if (left >= width) break
            left += addItem(recycler, position, left, true)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // fill reads the first or last child, so an empty row must return here before reaching it.
        if (childCount == 0) return 0
        val travel = fill(dx, recycler)
        offsetChildrenHorizontal(-travel)
        // Walking backwards keeps the remaining indices valid while children are removed; a child
        // is kept while any part of it is within 0..width.
        for (index in childCount - 1 downTo 0) {
            val child = getChildAt(index)!!
            if (getDecoratedRight(child) < 0 || getDecoratedLeft(child) > width) removeAndRecycleView(child, recycler)
        }
        return travel
    }

    /**
     * Adds the items that scrolling by dx brings in; without looping, the travel stops at the ends.
     */
    private fun fill(dx: Int, recycler: RecyclerView.Recycler): Int {
        if (dx > 0) {
            while (true) {
                val last = getChildAt(childCount - 1)!!
                val right = getDecoratedRight(last)
                if (right - dx >= width) return dx
                var next = getPosition(last) + 1
                if (next == itemCount) {
                    // Without looping the move stops with the last item flush at the right edge:
                    // right 1100, width 1000 and dx 300 give a travel of 100.
                    if (!looperEnabled) return (right - width).coerceIn(0, dx)
                    next = 0
                }
                // A zero-width item would never move right forward, so the loop ends here instead
                // of adding items forever.
                if (addItem(recycler, next, right, true) == 0) return dx
            }
        } else {
            while (true) {
                val first = getChildAt(0)!!
                val left = getDecoratedLeft(first)
                if (left - dx <= 0) return dx
                var previous = getPosition(first) - 1
                if (previous < 0) {
                    // Mirror case: a first item at left -50 with dx -200 gives a travel of -50,
                    // which brings it flush to 0.
                    if (!looperEnabled) return -(-left).coerceIn(0, -dx)
                    previous = itemCount - 1
                }
                if (addItem(recycler, previous, left, false) == 0) return dx
            }
        }
    }

    /**
     * Lays the item out starting (or, before the others, ending) at x and returns its width.
     */
    private fun addItem(recycler: RecyclerView.Recycler, position: Int, x: Int, atEnd: Boolean): Int {
        val view: View = recycler.getViewForPosition(position)
        // Adding at index 0 when placing before the others keeps child order equal to screen
        // order.
        if (atEnd) addView(view) else addView(view, 0)
        measureChildWithMargins(view, 0, 0)
        val itemWidth = getDecoratedMeasuredWidth(view)
        val left = if (atEnd) x else x - itemWidth
        layoutDecorated(view, left, 0, left + itemWidth, getDecoratedMeasuredHeight(view))
        return itemWidth
    }
}
