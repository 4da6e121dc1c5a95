package com.belritra.datacapture.barcode

/**
 * What a highlight view shows for its barcode: UNKNOWN and FILTERED show no icon.
 */
internal enum class BarcodeStatus {
    UNKNOWN,
    SCANNED,
    UNSCANNED,
    FILTERED,
}
