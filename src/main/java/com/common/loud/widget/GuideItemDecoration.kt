package com.common.loud.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] pixels between neighbouring items; a negative space makes them overlap.
 */
class GuideItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Half the space goes on each side, so two neighbours end up space apart. For example, 20
        // gives 10 + 10, and -10 gives -5 each, an overlap of 10. An odd space loses one pixel: 7
        // gives 3 + 3.
        outRect.left = space / 2
        outRect.right = space / 2
    }
}
