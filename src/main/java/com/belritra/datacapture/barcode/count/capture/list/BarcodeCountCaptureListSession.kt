/*
 * Matches counted barcodes against a list's target data.
 */
package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

/**
 * The counted barcodes against a capture list: correct ones are in it (up to the times listed),
 * wrong ones are not, missing data is listed but not counted yet.
 */
class BarcodeCountCaptureListSession(
    val correctBarcodes: List<TrackedBarcode>,
    val wrongBarcodes: List<TrackedBarcode>,
    val missingBarcodes: List<String>,
) {
    companion object {
        internal fun compare(list: BarcodeCountCaptureList, counted: List<TrackedBarcode>): BarcodeCountCaptureListSession {
            val missing = list.targetBarcodes.toMutableList()
            // remove drops one matching entry and returns true, so each target entry matches once.
            // Targets A, A, B and counted A, A, A, C give correct A, A, wrong A, C and missing B;
            // a barcode with null data matches nothing.
            val (correct, wrong) = counted.partition { barcode -> missing.remove(barcode.data) }
            return BarcodeCountCaptureListSession(correct, wrong, missing)
        }
    }
}
