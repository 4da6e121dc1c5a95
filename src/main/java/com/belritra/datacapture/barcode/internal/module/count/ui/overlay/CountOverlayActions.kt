/*
 * Turns a highlight tap into the matching engine call, chosen by the barcode's status and, for
 * scanned barcodes, by its list state.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import com.belritra.datacapture.barcode.BarcodeStatus
import com.belritra.datacapture.barcode.ListState
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

/**
 * Passes a tap on a highlight to the overlay's engine object, which tells its brush provider: a
 * scanned barcode rejected by the capture list is tapped as not in list.
 */
internal class CountOverlayActions(private val overlay: BarcodeCountBasicOverlay) {

    /**
     * The engine object is fetched once per tap; a scanned barcode in any list state other than
     * REJECTED counts as a tracked tap, and UNKNOWN status triggers nothing.
     */
    fun onTapped(barcode: TrackedBarcode, status: BarcodeStatus, listState: ListState) {
        val impl = overlay._impl()
        when (status) {
            BarcodeStatus.SCANNED ->
                if (listState == ListState.REJECTED) {
                    impl.notInListBarcodeTapped(barcode._impl())
                } else {
                    impl.trackedBarcodeTapped(barcode._impl())
                }
            BarcodeStatus.UNSCANNED -> impl.unscannedBarcodeTapped(barcode._impl())
            BarcodeStatus.FILTERED -> impl.filteredBarcodeTapped(barcode._impl())
            BarcodeStatus.UNKNOWN -> Unit
        }
    }
}
