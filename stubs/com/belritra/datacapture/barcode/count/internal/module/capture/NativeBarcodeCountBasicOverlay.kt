// Stand-in for the barcode engine's NativeBarcodeCountBasicOverlay (native type, not served here). It
// keeps what is set on it (brushes, filter settings, hint texts and switches), answers brush
// questions through its listener, and passes button presses on: the shutter scans on the mode, the
// clear button clears the mode's tracked barcodes, exit and list tell the UI listener (the mode
// ends its scanning phase itself). Taps on highlights go to the listener.
package com.belritra.datacapture.barcode.count.internal.module.capture

import android.graphics.Color
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

class NativeBarcodeCountBasicOverlay private constructor(
    private val mode: NativeBarcodeCount,
    val guidanceHandler: NativeBarcodeCountGuidanceHandler,
    val style: NativeBarcodeCountBasicOverlayStyle,
) : NativeDataCaptureOverlay {

    private var listener: NativeBarcodeCountBasicOverlayListener? = null
    private var uiListener: NativeBarcodeCountBasicOverlayUiListener? = null
    private var scanned: NativeBrush? = null
    private var notInList: NativeBrush? = null
    private var unscanned: NativeBrush? = null
    private var hintsEnabled = true

    val scannedBrush: NativeBrush? get() = scanned
    val notInListBrush: NativeBrush? get() = notInList
    val unscannedBrush: NativeBrush? get() = unscanned

    var filterSettings: NativeBarcodeFilterHighlightSettings? = null
    var shouldShowScanAreaGuides: Boolean = false

    /** Hint texts one to five, as set. */
    val hintTexts = arrayOfNulls<String>(5)

    fun setListener(listener: NativeBarcodeCountBasicOverlayListener?) {
        this.listener = listener
    }

    fun setUiListener(listener: NativeBarcodeCountBasicOverlayUiListener?) {
        uiListener = listener
    }

    fun setScannedBrush(brush: NativeBrush?) {
        scanned = brush
    }

    fun setNotInListBrush(brush: NativeBrush?) {
        notInList = brush
    }

    fun setUnscannedBrush(brush: NativeBrush?) {
        unscanned = brush
    }

    fun isHintsEnabled(): Boolean = hintsEnabled

    fun setHintsEnabled(enabled: Boolean) {
        hintsEnabled = enabled
    }

    fun brushForTrackedBarcode(barcode: NativeTrackedBarcode): NativeBrush? =
        listener?.brushForRecognizedBarcode(barcode)

    fun brushForTrackedBarcodeNotInList(barcode: NativeTrackedBarcode): NativeBrush? =
        listener?.brushForRecognizedBarcodeNotInList(barcode)

    fun brushForUnscannedTrackedBarcode(barcode: NativeTrackedBarcode): NativeBrush? =
        listener?.brushForUnrecognizedBarcode(barcode)

    fun trackedBarcodeTapped(barcode: NativeTrackedBarcode) {
        listener?.onRecognizedBarcodeTapped(barcode)
    }

    fun notInListBarcodeTapped(barcode: NativeTrackedBarcode) {
        listener?.onRecognizedBarcodeNotInListTapped(barcode)
    }

    fun unscannedBarcodeTapped(barcode: NativeTrackedBarcode) {
        listener?.onUnrecognizedBarcodeTapped(barcode)
    }

    fun filteredBarcodeTapped(barcode: NativeTrackedBarcode) {
        listener?.onFilteredBarcodeTapped(barcode)
    }

    fun shutterButtonPressed() {
        mode.startScan()
    }

    fun clearHighlightsButtonPressed() {
        mode.clearTrackedBarcodes()
    }

    fun exitButtonPressed() {
        uiListener?.onExitButtonTapped()
    }

    fun listButtonPressed() {
        uiListener?.onListButtonTapped()
    }

    companion object {
        @JvmStatic
        fun create(
            mode: NativeBarcodeCount,
            guidanceHandler: NativeBarcodeCountGuidanceHandler,
            style: NativeBarcodeCountBasicOverlayStyle,
        ): NativeBarcodeCountBasicOverlay = NativeBarcodeCountBasicOverlay(mode, guidanceHandler, style)

        @JvmStatic
        fun defaultBrushForTrackedBarcode(): NativeBrush =
            NativeBrush(Color.argb(102, 76, 217, 130), Color.rgb(76, 217, 130), 2f)

        @JvmStatic
        fun defaultBrushForTrackedBarcodeNotInList(): NativeBrush =
            NativeBrush(Color.argb(102, 253, 75, 86), Color.rgb(253, 75, 86), 2f)

        @JvmStatic
        fun defaultBrushForUnscannedTrackedBarcode(): NativeBrush =
            NativeBrush(Color.argb(102, 255, 255, 255), Color.WHITE, 2f)
    }
}
