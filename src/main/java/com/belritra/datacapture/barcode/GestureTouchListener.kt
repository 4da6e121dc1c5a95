package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Hands a view's touches to its gesture detector. Without one, touches go on to the view.
 */
internal class GestureTouchListener : View.OnTouchListener {

    private var gestureDetector: GestureDetector? = null

    fun setGestureDetector(detector: GestureDetector) {
        gestureDetector = detector
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean =
        event != null && gestureDetector?.onTouchEvent(event) == true
}
