/*
 * Lays out same-width items side by side, shifted by a single scroll offset, so offset 0 centres
 * item 0 and each further item width centres the next item. Scrolling changes only that offset and
 * then calls fill. Fill rebuilds the visible children, positions them, applies the item
 * transformer and recomputes the selected index. A LinearSnapHelper, added through attach, uses
 * the scroll vector to settle on an item.
 */
package com.common.loud.widget

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sign

/**
 * Lays items out in a row with the selected one centred; a drag or fling ends on the nearest item.
 */
class GalleryLayoutManager(private val orientation: Int) : RecyclerView.LayoutManager(),
    RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Changes an item by its distance from the centre, in item widths (0 when centred).
     */
    interface ItemTransformer {
        fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float)
    }

    var curSelectedPos = 0
        private set
    private var scrollOffset = 0
    private var itemWidth = 0
    private var itemTransformer: ItemTransformer? = null

    fun setItemTransformer(transformer: ItemTransformer) {
        itemTransformer = transformer
    }

    fun attach(recyclerView: RecyclerView) {
        recyclerView.layoutManager = this
        LinearSnapHelper().attachToRecyclerView(recyclerView)
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = orientation == RecyclerView.HORIZONTAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) = fill(recycler)

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Clamps the offset to the scroll range and returns only the part of dx that was used, so
        // RecyclerView sees the edge and stops.
        val target = (scrollOffset + dx).coerceIn(0, maxOffset())
        val consumed = target - scrollOffset
        scrollOffset = target
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        scrollOffset = position * itemWidth
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0)
    }

    override fun computeScrollVectorForPosition(targetPosition: Int) =
        PointF((targetPosition * itemWidth - scrollOffset).sign.toFloat(), 0f)

    /**
     * This is the offset that centres the last item, and it is 0 for an empty or one-item list.
     */
    private fun maxOffset() = (itemCount - 1).coerceAtLeast(0) * itemWidth

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) return
        // The first item is measured once, and its width is taken as the width of every item.
        if (itemWidth == 0) {
            val first = recycler.getViewForPosition(0)
            measureChildWithMargins(first, 0, 0)
            itemWidth = getDecoratedMeasuredWidth(first)
            recycler.recycleView(first)
            // A zero width would divide by zero below, so nothing is laid out until the item
            // measures wider.
            if (itemWidth <= 0) return
        }
        scrollOffset = scrollOffset.coerceIn(0, maxOffset())
        val centre = width / 2
        for (position in 0 until itemCount) {
            // For example, with width 1080, itemWidth 600 and offset 600, item 1 starts at 540 -
            // 300 + 600 - 600 = 240, which centres it.
            val left = centre - itemWidth / 2 + position * itemWidth - scrollOffset
            // Items that are fully off screen are skipped rather than added.
            if (left + itemWidth < 0 || left > width) continue
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val top = (height - getDecoratedMeasuredHeight(view)) / 2
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + getDecoratedMeasuredHeight(view))
            // The fraction is the distance of the item's centre from the view's centre, in item
            // widths: 0 when centred and -1 one item to the left.
            itemTransformer?.transformItem(this, view, (left + itemWidth / 2f - centre) / itemWidth)
        }
        // Scrap views not reused in this pass are recycled; toList copies the list first because
        // recycling changes the scrap list.
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
        // Rounds the offset to the nearest item, so with width 600, offset 899 gives 1 and offset
        // 900 gives 2.
        curSelectedPos = ((scrollOffset + itemWidth / 2) / itemWidth).coerceIn(0, itemCount - 1)
    }
}
