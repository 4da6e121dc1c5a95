/*
 * Moves a dragged view vertically inside its parent, following the finger and clamped to the
 * parent's bounds, and stores the final position in the state manager. A down event records the
 * offset between finger and view, and move events follow it. An up event within 200 ms of the down
 * reports the result of SnapCalculator to the onDragEnd callback.
 */
package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewStateManager

internal class DragTouchListener(
    context: Context,
    private val stateManager: SparkScanViewStateManager
) : View.OnTouchListener {

    /**
     * Offset from the raw finger position to the view's position, taken on down so the view does
     * not jump to the finger.
     */
    private var dX: Float = 0F
    private var dY: Float = 0F

    private var lastTime: Long = 0
    private var onDragEnd: (DragEvent) -> Unit = {}

    private val snapCalculator = SnapCalculator(context)
    private val startPosition = Position(0f, 0f)
    /**
     * Starts from the saved position, so currentY is valid before the first touch.
     */
    private val currentPosition = Position(stateManager.savedX(), stateManager.savedY())
    val currentY: Float
        get() = currentPosition.y

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTime = System.currentTimeMillis()
                dX = v.x - event.rawX
                dY = v.y - event.rawY
                startPosition.x = event.rawX + dX
                startPosition.y = event.rawY + dY
                currentPosition.x = startPosition.x
            }

            MotionEvent.ACTION_MOVE -> {
                currentPosition.x =
                    when {
                        event.rawX + dX < 0F -> 0F
                        event.rawX + dX + v.width >= (v.parent as View).width -> ((v.parent as View).width - v.width).toFloat()
                        else -> (event.rawX + dX)
                    }

                // Clamp example: parent 1000 px, view 200 px; a target of 900 gives 800 and -30
                // gives 0.
                currentPosition.y =
                    when {
                        event.rawY + dY < 0F -> 0F
                        event.rawY + dY + v.height >= (v.parent as View).height -> ((v.parent as View).height - v.height).toFloat()
                        else -> (event.rawY + dY)
                    }
                // x stays at the down position, and the clamped x only goes to the snap
                // calculator; zero duration makes the move immediate.
                v.animate()
                    .x(startPosition.x)
                    .y(currentPosition.y)
                    .setDuration(0)
                    .start()
            }

            MotionEvent.ACTION_UP -> {
                // Only touches that end within 200 ms of the down report a snap event; longer
                // drags only save the position.
                if (System.currentTimeMillis() - lastTime < 200) {
                    onDragEnd(snapCalculator.snapPositionFor(startPosition, currentPosition))
                }
                // Down does not reset currentPosition.y, so an up with no move saves the y from
                // the last drag or the saved value.
                stateManager.saveX(startPosition.x)
                stateManager.saveY(currentPosition.y)
            }
        }
        // Every event is consumed, so the view's own touch handling and click listener do not
        // receive them.
        return true
    }

    fun setOnDragEnd(listener: (DragEvent) -> Unit) {
        onDragEnd = listener
    }
}
