/*
 * Draws a progress ring: a translucent full-circle track plus a white arc that starts at 12
 * o'clock and sweeps clockwise in proportion to a 0 to 1 fraction. setProgress sets the fraction
 * directly, and arcAnimator, when started, feeds the same updateArc over 500 ms. Both paths are
 * built against arcBounds, which onSizeChanged fills from the view's width.
 */
package com.belritra.datacapture.barcode

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class ProgressArcView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : View(context, attrs, defStyle) {

    /**
     * Half the 3 dp stroke width, so the stroke centred on the bounds stays fully inside the view.
     */
    private val inset = pxFromDp(3f) / 2
    private val backgroundPath = Path()
    private val backgroundPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = pxFromDp(3f)
        strokeCap = Paint.Cap.ROUND
        // An alpha of 77 out of 255 gives white at about 30% opacity.
        color = Color.argb(77, 255, 255, 255)
        isAntiAlias = true
    }
    private val progressPath = Path()
    private val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = pxFromDp(3f)
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
        isAntiAlias = true
    }
    private val arcAnimator =
        ValueAnimator.ofInt(0, 359).apply {
            duration = 500L
            interpolator = LinearInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Int
                // The animated int from 0 to 359 becomes a fraction from 0 to 1; for example, 180
                // gives about 0.501.
                updateArc(value.toFloat() / 359)
            }
        }
    private val arcBounds = RectF()

    private var progress: Float = 0f

    private fun updateArc(value: Float) {
        progress = value
        progressPath.reset()
        // -90 degrees is the top of the circle. A full sweep is 359 degrees, so progress 0.5
        // sweeps 179.5 degrees.
        progressPath.arcTo(arcBounds, -90f, 359f * progress)
        invalidate()
    }

    fun setProgress(value: Float) {
        updateArc(value)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(backgroundPath, backgroundPaint)
        canvas.drawPath(progressPath, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        arcBounds.apply {
            left = inset
            top = inset
            right = w - inset
            // The bottom also uses w, so the arc bounds are square and set by the width alone.
            bottom = w - inset
        }
        backgroundPath.reset()
        // The track path is rebuilt only here; onDraw paints it beneath the progress arc.
        backgroundPath.arcTo(arcBounds, -90f, 359f)
    }
}
