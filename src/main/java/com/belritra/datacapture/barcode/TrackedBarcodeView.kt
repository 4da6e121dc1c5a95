package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

/**
 * A highlight view for one tracked barcode.
 */
internal interface TrackedBarcodeView {
    fun setTrackedBarcode(trackedBarcode: TrackedBarcode?)
    fun setState(value: BarcodeStatus)
    fun setListStatus(value: ListState)
    fun setClickListener(listener: (TrackedBarcode, BarcodeStatus, ListState) -> Unit)
}
