/*
 * Plain in-memory holder that starts in single capture, right hand mode and torch off, with both
 * delays fixed at construction.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.source.TorchState

/**
 * What the SparkScan view keeps between rebuilds of its buttons: the modes, the torch, the delays
 * of the presenter's timed work, and where the scan button was dragged to.
 */
internal class SparkScanViewStateManager {
    var captureMode: SparkScanViewCaptureMode = SparkScanViewCaptureMode.SINGLE
    var handMode: SparkScanViewHandMode = SparkScanViewHandMode.RIGHT
    var torchState: TorchState = TorchState.OFF

    /**
     * Read-only copies of the companion constants, both 1000 ms; changing a delay means changing
     * the constant.
     */
    val restartScanDelay: Long = RESTART_SCAN_DELAY
    val scanEventsCollectionDelay: Long = SCAN_EVENTS_COLLECTION_DELAY

    /**
     * Both start at 0, so a position read before any save is the origin.
     */
    private var x = 0f
    private var y = 0f

    fun savedX() = x

    fun savedY() = y

    fun saveX(x: Float) {
        this.x = x
    }

    fun saveY(y: Float) {
        this.y = y
    }

    private companion object {
        /**
         * Delays in milliseconds.
         */
        const val RESTART_SCAN_DELAY = 1000L
        const val SCAN_EVENTS_COLLECTION_DELAY = 1000L
    }
}
