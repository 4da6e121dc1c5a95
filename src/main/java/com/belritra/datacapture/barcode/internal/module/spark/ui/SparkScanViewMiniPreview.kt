/*
 * Shows a small camera preview pinned to the container's top right corner, inside a rounded,
 * clipped RelativeLayout. show() builds a new DataCaptureView each time and re-adds every overlay
 * kept in the overlays list. hide() takes that view out of the layout. showError widens the box to
 * the container width and lays an inflated message banner over the preview, and clearError undoes
 * both. attachTo must run first, because showError and clearError cast the existing layoutParams
 * to RelativeLayout.LayoutParams.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.ViewMetrics
import com.belritra.datacapture.barcode.spark.ui.SparkScanOverlay
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.LogoStyle

internal class SparkScanViewMiniPreview(
    context: Context,
    private val captureContext: DataCaptureContext
) : RelativeLayout(context) {

    /**
     * The rounded rectangle, together with clipToOutline, clips the enlarged camera view to
     * rounded corners. Starting INVISIBLE lets the first show() pass its visibility check.
     */
    init {
        background = GradientDrawable().apply {
            cornerRadius = ViewMetrics.miniPreviewCornerRadius().toFloat()
            shape = GradientDrawable.RECTANGLE
        }
        clipToOutline = true
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        visibility = View.INVISIBLE
    }

    /**
     * hide() removes this view from the layout but keeps the reference, so overlay calls made
     * while hidden still reach the old view.
     */
    private var dataCaptureView: DataCaptureView? = null

    /**
     * Overlays live here apart from any DataCaptureView, so each new view made by show() gets the
     * same set.
     */
    private val overlays = mutableListOf<SparkScanOverlay>()

    private var errorView: View? = null

    /**
     * Sizes come from ViewMetrics. The box is anchored to the parent's top and right edges, with a
     * top margin and an end margin.
     */
    fun attachTo(container: ViewGroup) {
        val layoutParams = LayoutParams(ViewMetrics.miniPreviewWidth(), ViewMetrics.miniPreviewHeight())
            .apply {
                id = 100001
                addRule(ALIGN_PARENT_RIGHT)
                addRule(ALIGN_PARENT_TOP)
                topMargin = ViewMetrics.miniPreviewTopMargin()
                marginEnd = ViewMetrics.miniPreviewHorizontalMargin()
            }

        container.addView(this, layoutParams)
    }

    fun resetLayout() {
        clearError()
    }

    fun hide() {
        // The guard makes a repeated hide a no-op, so removeView only runs once per visible
        // period.
        if (visibility == View.INVISIBLE) return
        visibility = View.INVISIBLE
        removeView(dataCaptureView)
    }

    fun show() {
        // The guard keeps a second show from stacking another DataCaptureView.
        if (visibility == View.VISIBLE) return

        val dataCaptureView = DataCaptureView.newInstance(context, captureContext)
            .apply {
                // A null zoomGesture turns off pinch zoom on the small preview.
                zoomGesture = null
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                logoStyle = LogoStyle.MINIMAL
                logoAnchor = Anchor.BOTTOM_RIGHT
                // Negative fractions shift the logo inward from the bottom-right corner by 5% of
                // the view's width and height.
                logoOffset = PointWithUnit(-0.05f, -0.05f, MeasureUnit.FRACTION)
            }
            .also { this.dataCaptureView = it }

        addView(dataCaptureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // The local value is non-null, so this block always runs: scale is set to 1.2 on both
        // axes, and all tracked overlays are attached.
        dataCaptureView?.let {
            animateScale(it, false)

            overlays.forEach(it::addOverlay)
        }

        // Resets the width and drops any banner left from an earlier error, so the preview reopens
        // at normal size.
        clearError()

        visibility = View.VISIBLE
    }

    fun removeOverlay(overlay: SparkScanOverlay) {
        dataCaptureView?.removeOverlay(overlay)
        overlays.remove(overlay)
    }

    fun addOverlay(overlay: SparkScanOverlay) {
        // Duplicates are ignored, so an overlay is never attached twice to the same view.
        if (overlays.contains(overlay)) return

        dataCaptureView?.addOverlay(overlay)
        overlays.add(overlay)
    }

    fun showError(errorMessage: String) {
        // MATCH_PARENT plus a start margin stretches the box across the container, leaving margins
        // on both sides.
        val layoutParams = (layoutParams as LayoutParams).apply {
            width = LayoutParams.MATCH_PARENT
            marginStart = ViewMetrics.miniPreviewHorizontalMargin()
        }
        setLayoutParams(layoutParams)

        // In error mode the horizontal scale drops to 1.15 while the vertical scale stays at 1.2.
        dataCaptureView?.let {
            animateScale(it, true)
        }

        // Inflating with a null root means the banner's size and position come only from
        // errorViewLayoutParams below.
        val errorView = LayoutInflater.from(context).inflate(
            R.layout.spark_scan_error_feedback_layout,
            null
        ).apply {
            findViewById<TextView>(R.id.spark_capture_error_feedback_message).text =
                errorMessage
        }

        // The banner sits at the top of the preview, with equal start, top and end margins and a
        // fixed height.
        val errorViewLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            ViewMetrics.errorViewHeight(),
        ).apply {
            addRule(ALIGN_PARENT_TOP)
            marginStart = ViewMetrics.errorViewMargin()
            topMargin = ViewMetrics.errorViewMargin()
            marginEnd = ViewMetrics.errorViewMargin()
        }

        addView(errorView, errorViewLayoutParams)

        this.errorView = errorView
    }

    /**
     * Drops the banner reference and restores the fixed preview width. The horizontal scale goes
     * back to 1.2.
     */
    private fun clearError() {
        errorView?.let(::removeView)
        errorView = null

        val layoutParams = (layoutParams as LayoutParams).apply {
            width = ViewMetrics.miniPreviewWidth()
        }
        setLayoutParams(layoutParams)

        dataCaptureView?.let {
            animateScale(it, false)
        }
    }

    /**
     * The scale change applies at once because the duration is zero. Scaling by more than 1 pushes
     * the camera image past the clipped bounds, so its edges are cropped. For example, at 1.2
     * about a tenth is cut off each side.
     */
    private fun animateScale(view: DataCaptureView, error: Boolean) {
        val multiplier = when {
            error -> 1.15f
            else -> 1.2f
        }

        view.animate()
            .scaleX(multiplier)
            .scaleY(1.2f)
            .setDuration(0L)
            .start()
    }
}
