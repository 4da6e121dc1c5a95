package com.belritra.datacapture.barcode

/**
 * getBrushForTrackedBarcode matches these by ordinal: 0 and 1 take the scanned brush, 2 the
 * not-in-list brush.
 */
enum class CaptureListState {
    NOT_USING_LIST,
    ACCEPTED,
    REJECTED,
}
