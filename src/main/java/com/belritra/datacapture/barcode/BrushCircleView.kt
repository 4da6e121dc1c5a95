/*
 * Draws a filled disc ringed by a stroke, with colours and stroke width taken from a brush chosen
 * by the current status and list state. setState and setListStatus each store their value and ask
 * the provider again. A null brush hides the circle and also makes clicks do nothing. The radii
 * are recomputed only on size changes, using whatever stroke width the paint has at that moment.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.ui.style.Brush

/**
 * A return of null means the view draws nothing and swallows clicks.
 */
private typealias CircleBrushProvider = (BarcodeStatus, ListState) -> Brush?

internal class BrushCircleView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : View(context, attrs, defStyle), TrackedBarcodeView {

    private var trackedBarcode: TrackedBarcode? = null
    private var state: BarcodeStatus = BarcodeStatus.UNKNOWN
    private var listStatus: ListState = ListState.NOT_USING_LIST
    // Until setBrushProvider is called and a later setState or setListStatus runs, this default
    // keeps hasBrush false.
    private var brushProvider: CircleBrushProvider = { _, _ -> null }

    // Set only by updateBrush; it gates both onDraw and handleClick.
    private var hasBrush = false
    private var center = 0f
    private var fillRadius = 0f
    private var strokeRadius = 0f
    private val fillPaint = Paint().apply { style = Paint.Style.FILL }
    private val strokePaint = Paint().apply { style = Paint.Style.STROKE }
    private var clickListener: (TrackedBarcode, BarcodeStatus, ListState) -> Unit = { _, _, _ -> }

    init {
        isClickable = true
        isFocusable = true
        setOnClickListener { handleClick() }
    }

    override fun setTrackedBarcode(trackedBarcode: TrackedBarcode?) {
        this.trackedBarcode = trackedBarcode
    }

    override fun onDraw(canvas: Canvas) {
        if (hasBrush) {
            // The stroke is centred half a stroke width inside the edge, so the fill ends exactly
            // where the stroke starts. For example, width 40 and stroke 4 give center 20 and a
            // stroke radius of 18 covering 16 to 20, with a fill radius of 16.
            canvas.drawCircle(center, center, strokeRadius, strokePaint)
            canvas.drawCircle(center, center, fillRadius, fillPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the width is used, for both the x and y centre, so the circle is sized as if the
        // view were square.
        center = w / 2f
        strokeRadius = center - (strokePaint.strokeWidth / 2f)
        fillRadius = center - strokePaint.strokeWidth
    }

    override fun setState(value: BarcodeStatus) {
        state = value
        updateBrush()
    }

    override fun setListStatus(value: ListState) {
        listStatus = value
        updateBrush()
    }

    private fun updateBrush() {
        val brush = brushProvider(state, listStatus)
        hasBrush = brush != null
        brush?.let {
            fillPaint.color = it.fillColor
            strokePaint.color = it.strokeColor
            strokePaint.strokeWidth = it.strokeWidth
        }
    }

    fun setBrushProvider(brushProvider: CircleBrushProvider) {
        // Only stored; the new provider takes effect on the next setState or setListStatus.
        this.brushProvider = brushProvider
    }

    override fun setClickListener(
        listener: (TrackedBarcode, BarcodeStatus, ListState) -> Unit,
    ) {
        clickListener = listener
    }

    private fun handleClick() {
        if (hasBrush) {
            // Without a tracked barcode the click is dropped.
            val barcode = trackedBarcode ?: return
            clickListener(barcode, state, listStatus)
        }
    }
}
