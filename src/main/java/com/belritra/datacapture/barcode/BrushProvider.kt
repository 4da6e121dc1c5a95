package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.ui.style.Brush

/**
 * Chooses the brush of each highlight of a BarcodeCountBasicOverlay and hears taps on them. A null
 * brush falls back to the overlay's configured brush.
 */
interface BrushProvider {
    fun brushForScannedBarcode(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode): Brush?
    fun brushForUnscannedBarcode(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode): Brush?
    fun brushForBarcodeNotInList(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode): Brush?
    fun onTrackedBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode)
    fun onUnscannedBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode)
    fun onNotInListBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode)
    fun onFilteredBarcodeTapped(overlay: BarcodeCountBasicOverlay, filteredBarcode: TrackedBarcode)
}
