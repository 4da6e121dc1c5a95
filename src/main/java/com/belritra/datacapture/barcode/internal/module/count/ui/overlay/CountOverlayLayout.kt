/*
 * Adds square views to the overlay and moves them by their centre.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import android.view.View
import android.widget.FrameLayout

/**
 * Places highlight views on the overlay, each centred on a point in pixels.
 */
internal class CountOverlayLayout(private val overlay: BarcodeCountBasicOverlay) {

    fun add(view: View, sizePx: Int) {
        overlay.addView(view, FrameLayout.LayoutParams(sizePx, sizePx))
    }

    /**
     * Uses the size from the layout params that add sets, so add must come first; a 40 px view
     * centred at (100, 200) gets x 80, y 180.
     */
    fun place(view: View, centerX: Float, centerY: Float) {
        view.x = centerX - view.layoutParams.width / 2f
        view.y = centerY - view.layoutParams.height / 2f
    }

    fun remove(view: View) {
        overlay.removeView(view)
    }
}
