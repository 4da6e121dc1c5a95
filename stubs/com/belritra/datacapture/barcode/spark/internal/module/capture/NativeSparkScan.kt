// Stand-in for the barcode engine's NativeSparkScan (native engine, not served here). There is no
// camera or recogniser: a caller hands it barcode data, which it reports with a new frame while
// enabled, and keeps as a scan event until the next collection.
package com.belritra.datacapture.barcode.spark.internal.module.capture

import com.belritra.datacapture.core.data.FrameData

class NativeSparkScan {
    var isEnabled: Boolean = false

    private var listener: ((String, FrameData) -> Unit)? = null
    private var frameSequenceId = 0L
    private val scanEvents = mutableListOf<String>()

    /** The scan events taken by the collections so far, oldest first. */
    val collectedScanEvents = mutableListOf<String>()

    fun setListener(listener: (String, FrameData) -> Unit) {
        this.listener = listener
    }

    /** Returns whether the barcode was recognised, which it is only while enabled. */
    fun recognize(barcodeData: String): Boolean {
        if (!isEnabled) return false
        scanEvents.add(barcodeData)
        listener?.invoke(barcodeData, FrameData(++frameSequenceId))
        return true
    }

    fun triggerScanEventsCollection() {
        collectedScanEvents.addAll(scanEvents)
        scanEvents.clear()
    }
}
