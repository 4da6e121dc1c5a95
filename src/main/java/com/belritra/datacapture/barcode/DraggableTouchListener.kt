/*
 * Drags the touched view inside its parent and saves where it ends up to a FloatingPosition.
 * ACTION_DOWN records the offset between the view's position and the raw touch point. Each
 * ACTION_MOVE applies that offset and clamps the result to the parent. ACTION_UP treats a press
 * shorter than 200 ms as a click and writes the last position back.
 */
package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Custom OnTouchListener to support drag.
 */
internal class DraggableTouchListener(private val stateManager: FloatingPosition) :
    View.OnTouchListener {

    /**
     * Seeded from the saved position, so an immediate up without a move writes the same values
     * back.
     */
    private var lastX = stateManager.getX()
    private var lastY = stateManager.getY()
    private var touchOffsetX: Float = 0F
    private var touchOffsetY: Float = 0F
    private var downTime = 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) {
            return false
        }
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
                // This keeps the grabbed point fixed under the finger. A view at x=100 touched at
                // rawX=130 gives an offset of -30, so rawX 180 moves it to 150.
                touchOffsetX = v.x - event.rawX
                touchOffsetY = v.y - event.rawY
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // Going past the left or top edge snaps the view to 0. Going past the right or
                // bottom edge keeps the previous value, so the view stops short instead of
                // snapping flush. The parent is cast to View.
                lastX = if (event.rawX + touchOffsetX < 0) {
                    0f
                } else if (event.rawX + touchOffsetX + v.width > (v.parent as View).width) {
                    lastX
                } else {
                    event.rawX + touchOffsetX
                }
                lastY = if (event.rawY + touchOffsetY < 0) {
                    0f
                } else if (event.rawY + touchOffsetY + v.height > (v.parent as View).height) {
                    lastY
                } else {
                    event.rawY + touchOffsetY
                }
                v.x = lastX
                v.y = lastY
                true
            }
            MotionEvent.ACTION_UP -> {
                // A tap is judged by elapsed time only, so a fast drag also triggers performClick.
                if (System.currentTimeMillis() - downTime < 200L) {
                    v.performClick()
                }
                stateManager.setX(lastX)
                stateManager.setY(lastY)
                true
            }
            else -> true
        }
    }
}
