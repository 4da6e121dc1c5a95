package com.belritra.datacapture.barcode

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Reports a mostly horizontal fling longer than the touch slop as a drag to that side.
 */
internal class FlingGestureListener(
    context: Context,
    private val onGesture: (DragEvent) -> Unit
) : GestureDetector.SimpleOnGestureListener() {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // The gesture detector sees the rest of a touch only if its down is taken.
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val dx = e2.x - start.x
        if (abs(dx) <= touchSlop || abs(dx) < abs(e2.y - start.y)) return false
        onGesture(if (dx > 0) DragEvent.DRAG_RIGHT else DragEvent.DRAG_LEFT)
        return true
    }
}
