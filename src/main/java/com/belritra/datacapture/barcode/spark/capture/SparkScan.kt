/*
 * Connects the SparkScan engine to listeners. One engine callback, set in init, emits the current
 * success feedback, then builds a session from the barcode data and passes it, with the frame, to
 * every listener.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.spark.feedback.SparkScanFeedback
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkScan
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SparkScan capture mode. While enabled, each barcode that the engine recognises emits the
 * success feedback and reaches every listener in a new session.
 */
class SparkScan internal constructor(private val impl: NativeSparkScan) {

    constructor() : this(NativeSparkScan())

    private val listeners = CopyOnWriteArrayList<SparkScanListener>()

    val feedback = SparkScanFeedback()

    var isEnabled: Boolean
        get() = impl.isEnabled
        set(value) {
            impl.isEnabled = value
        }

    init {
        // feedback.success is read at each callback, so a Feedback assigned later applies from the
        // next scan.
        impl.setListener { barcodeData, frameData ->
            feedback.success.emit()
            val session = SparkScanSession(barcodeData)
            listeners.forEach { it.onBarcodeScanned(this, session, frameData) }
        }
    }

    fun addListener(listener: SparkScanListener) {
        // addIfAbsent keeps a listener from being added twice, so it is called once per scan.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: SparkScanListener) {
        listeners.remove(listener)
    }

    fun _impl(): NativeSparkScan = impl
}
