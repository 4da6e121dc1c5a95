package com.belritra.datacapture.barcode

/**
 * getBrushForTrackedBarcode matches these by ordinal: 1 scanned, 2 unscanned, 3 filtered.
 */
enum class TrackedBarcodeState {
    UNKNOWN,
    SCANNED,
    UNSCANNED,
    FILTERED,
}
