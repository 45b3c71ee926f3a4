package com.common.loud.transformer

import android.view.View
import com.common.loud.widget.GalleryLayoutManager
import kotlin.math.abs

/**
 * Shrinks and fades items as they move away from the centre.
 */
class ItemTransformer2 : GalleryLayoutManager.ItemTransformer {
    override fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float) {
        // Clamped at 1: an item a full width or more away stays at 0.8 scale and 0.5 alpha.
        val distance = abs(fraction).coerceAtMost(1f)
        item.scaleX = 1 - 0.2f * distance
        item.scaleY = 1 - 0.2f * distance
        item.alpha = 1 - 0.5f * distance
    }
}
