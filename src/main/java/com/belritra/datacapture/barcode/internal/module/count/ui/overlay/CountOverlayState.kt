/*
 * Looks up a highlight brush by forwarding the barcode, its tracked state and its capture list
 * state to the overlay unchanged; a null result passes straight back to the caller.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import com.belritra.datacapture.barcode.CaptureListState
import com.belritra.datacapture.barcode.TrackedBarcodeState
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.ui.style.Brush

/**
 * The overlay's brush for a highlight in a given state.
 */
internal class CountOverlayState(private val overlay: BarcodeCountBasicOverlay) {

    fun brushFor(barcode: TrackedBarcode, state: TrackedBarcodeState, listState: CaptureListState): Brush? =
        overlay.getBrushForTrackedBarcode(barcode, state, listState)
}
