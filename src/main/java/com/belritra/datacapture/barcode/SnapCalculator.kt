package com.belritra.datacapture.barcode

import android.content.Context
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Tells a drag from a click: a horizontal move beyond the touch slop is a drag to that side.
 */
internal class SnapCalculator(context: Context) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun snapPositionFor(start: Position, end: Position): DragEvent {
        val dx = end.x - start.x
        return when {
            abs(dx) <= touchSlop -> DragEvent.Click
            dx > 0 -> DragEvent.DRAG_RIGHT
            else -> DragEvent.DRAG_LEFT
        }
    }
}
