/*
 * Keeps the count overlay's highlight views in step with the tracked barcodes. A map from barcode
 * identifier to Highlight holds each view with its barcode, scan state and list state. update()
 * applies one session's changes, updateCaptureList and setCaptureListActive change list states,
 * and every change ends in apply(), which restyles the view and places it at the barcode's centre.
 * A view joins the layout when it is created and leaves it when its map entry is removed, so the
 * map and the layout hold the same views.
 */
package com.belritra.datacapture.barcode

import android.view.View
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.CountOverlayActions
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.CountOverlayLayout
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.CountOverlayState
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import com.belritra.datacapture.core.ui.DataCaptureView

/**
 * One highlight view per tracked barcode, centred on it: ScanWarningView icons for the ICON style,
 * brushed BrushCircleView dots for DOT. Scanned barcodes come and go with the session; the unscanned
 * and filtered ones are replaced by each session's. Taps go to the overlay's actions.
 */
internal class BarcodeCountHighlights(
    private val overlay: BarcodeCountBasicOverlay,
    view: DataCaptureView,
    private val style: NativeBarcodeCountBasicOverlayStyle,
    private val actions: CountOverlayActions,
    private val layout: CountOverlayLayout,
    private val state: CountOverlayState,
) {

    private class Highlight(
        val view: View,
        var barcode: TrackedBarcode,
        var state: TrackedBarcodeState,
        var listState: CaptureListState,
    )

    /**
     * Keyed by TrackedBarcode.identifier. Insertion order sets the order in which refresh restyles
     * the highlights.
     */
    private val highlights = LinkedHashMap<Int, Highlight>()
    /**
     * -1 lets a first session with any non-negative id through.
     */
    private var lastFrameSequenceId = -1L
    private var captureListActive = false
    /**
     * The size is read at construction, so until onSizeChanged it is whatever the view measured
     * then, possibly 0.
     */
    private var width = view.width
    private var height = view.height

    /** A session older than the last one shown is ignored. */
    fun update(
        frameSequenceId: Long,
        added: List<TrackedBarcode>,
        removed: List<Int>,
        updated: List<TrackedBarcode>,
        unscanned: List<TrackedBarcode>,
        filtered: Map<Int, TrackedBarcode>,
    ) {
        // Equal ids pass the check, so the same frame's session may be applied twice.
        if (frameSequenceId < lastFrameSequenceId) return
        lastFrameSequenceId = frameSequenceId
        removed.forEach { remove(it) }
        // Unscanned and filtered highlights missing from this session are dropped. Scanned
        // highlights leave only through removed.
        val seen = unscanned.map { it.identifier } + filtered.values.map { it.identifier }
        highlights.filterValues { it.state == TrackedBarcodeState.UNSCANNED || it.state == TrackedBarcodeState.FILTERED }
            .keys.filter { it !in seen }.forEach { remove(it) }
        (added + updated).forEach { put(it, TrackedBarcodeState.SCANNED) }
        unscanned.forEach { put(it, TrackedBarcodeState.UNSCANNED) }
        filtered.values.forEach { put(it, TrackedBarcodeState.FILTERED) }
    }

    fun updateCaptureList(session: BarcodeCountCaptureListSession) {
        // Identifiers that have no highlight are ignored.
        session.correctBarcodes.forEach { setListState(it.identifier, CaptureListState.ACCEPTED) }
        session.wrongBarcodes.forEach { setListState(it.identifier, CaptureListState.REJECTED) }
    }

    fun setCaptureListActive(active: Boolean) {
        captureListActive = active
        // Turning the list off resets every highlight. Turning it on leaves list states unchanged
        // until the next list session.
        if (!active) highlights.keys.forEach { setListState(it, CaptureListState.NOT_USING_LIST) }
    }

    /** Positions follow on the next refresh. */
    fun onSizeChanged(width: Int, height: Int, orientation: Int) {
        this.width = width
        this.height = height
    }

    fun refresh() {
        highlights.values.forEach { apply(it) }
    }

    fun reset() {
        highlights.values.forEach { layout.remove(it.view) }
        highlights.clear()
    }

    private fun put(barcode: TrackedBarcode, barcodeState: TrackedBarcodeState) {
        // An existing view is reused for the same identifier, so a barcode that changes state
        // keeps its view.
        val highlight = highlights.getOrPut(barcode.identifier) {
            Highlight(createView(), barcode, barcodeState, CaptureListState.NOT_USING_LIST)
        }
        highlight.barcode = barcode
        highlight.state = barcodeState
        // While the list is active, a highlight's list state survives session updates.
        if (!captureListActive) highlight.listState = CaptureListState.NOT_USING_LIST
        apply(highlight)
    }

    private fun setListState(id: Int, listState: CaptureListState) {
        highlights[id]?.let {
            it.listState = listState
            apply(it)
        }
    }

    private fun remove(id: Int) {
        highlights.remove(id)?.let { layout.remove(it.view) }
    }

    private fun createView(): View {
        val context = overlay.context
        val (view, sizeDp) = when (style) {
            NativeBarcodeCountBasicOverlayStyle.ICON -> ScanWarningView(context, null, 0) to ICON_SIZE_DP
            NativeBarcodeCountBasicOverlayStyle.DOT -> BrushCircleView(context, null, 0) to DOT_SIZE_DP
        }
        (view as TrackedBarcodeView).setClickListener { barcode, status, listState ->
            actions.onTapped(barcode, status, listState)
        }
        // The size is converted from dp to pixels once, at creation.
        layout.add(view, sizeDp.pxFromDp())
        return view
    }

    private fun apply(highlight: Highlight) {
        val view = highlight.view
        if (view is BrushCircleView) {
            // The brush provider is set again on every apply, so it reads the highlight's current
            // barcode.
            view.setBrushProvider { status, listState ->
                state.brushFor(highlight.barcode, status.toTrackedState(), listState.toCaptureListState())
            }
        }
        (view as TrackedBarcodeView).apply {
            setTrackedBarcode(highlight.barcode)
            setListStatus(highlight.listState.toListState())
            setState(highlight.state.toStatus())
        }
        view.invalidate()
        val center = highlight.barcode.center
        // For example, a FRACTION centre of (0.5, 0.25) in a 360×640 view is placed at (180, 160).
        layout.place(view, toPx(center.x, center.unit, width), toPx(center.y, center.unit, height))
    }

    private fun toPx(value: Float, unit: MeasureUnit, size: Int): Float = when (unit) {
        MeasureUnit.FRACTION -> value * size
        MeasureUnit.DIP -> pxFromDp(value)
        MeasureUnit.PIXEL -> value
    }

    // The view-side and overlay-side states carry the same names.
    private fun TrackedBarcodeState.toStatus() = BarcodeStatus.valueOf(name)

    /**
     * valueOf throws for a name the target enum lacks, so the paired enums must keep matching
     * constant names.
     */
    private fun BarcodeStatus.toTrackedState() = TrackedBarcodeState.valueOf(name)

    private fun CaptureListState.toListState() = ListState.valueOf(name)

    private fun ListState.toCaptureListState() = CaptureListState.valueOf(name)

    private companion object {
        // ICON and DOT views are made at these sizes in dp.
        const val ICON_SIZE_DP = 40
        const val DOT_SIZE_DP = 24
    }
}
