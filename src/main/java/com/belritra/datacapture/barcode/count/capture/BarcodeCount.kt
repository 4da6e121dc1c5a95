/*
 * Wraps the count engine and fans each engine scan out to listeners. One private engine listener,
 * registered at construction, wraps the engine session and calls every internal listener's onScan,
 * then every onSessionUpdated. Then, when a capture list is set, it compares the recognised
 * barcodes with that list and tells the list listeners.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureList
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListListener
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCount
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountListener
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountSession
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountListener
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.capture.DataCaptureMode
import com.belritra.datacapture.core.data.FrameData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The count mode. Each scan of its engine reaches the internal listeners as a session, and, while a
 * capture list is set, the list listeners as a list session.
 */
class BarcodeCount private constructor(
    override val dataCaptureContext: DataCaptureContext?,
    private val impl: NativeBarcodeCount,
) : DataCaptureMode {

    /**
     * Iteration uses a snapshot, so listeners may be added or removed during a dispatch.
     */
    internal val internalListeners = CopyOnWriteArrayList<InternalBarcodeCountListener>()

    internal val listListeners = CopyOnWriteArrayList<BarcodeCountCaptureListListener>()

    private var captureList: BarcodeCountCaptureList? = null

    private val nativeListener = object : NativeBarcodeCountListener {
        override fun onScan(session: NativeBarcodeCountSession) {
            // Wrapped once per scan, so onScan and onSessionUpdated receive the same session
            // object.
            val countSession = InternalBarcodeCountSession(session)
            val frame = FrameData(session.frameSequenceId)
            internalListeners.forEach { it.onScan(this@BarcodeCount, countSession, frame) }
            internalListeners.forEach { it.onSessionUpdated(this@BarcodeCount, countSession, frame) }
            // let reads captureList once, so a list set mid-dispatch does not change which list
            // this scan is compared with.
            captureList?.let { list ->
                val listSession = BarcodeCountCaptureListSession.compare(list, countSession.recognizedBarcodes())
                listListeners.forEach { it.onCaptureListSessionUpdated(list, listSession) }
            }
        }
    }

    /**
     * Runs after the property initializers above it, so nativeListener already exists when it is
     * handed to the engine.
     */
    init {
        impl.addListener(nativeListener)
    }

    var isEnabled: Boolean
        get() = impl.isEnabled
        set(value) {
            impl.isEnabled = value
        }

    fun setBarcodeCountCaptureList(list: BarcodeCountCaptureList?) {
        // Passing the current list again still sends stop, then start; passing null sends only
        // stop.
        captureList?.let { old -> listListeners.forEach { it.onObservationStopped(old) } }
        captureList = list
        list?.let { new -> listListeners.forEach { it.onObservationStarted(new) } }
    }

    /** Forgets the tracked barcodes; the next scan starts a new count. */
    fun endScanningPhase() {
        impl.clearTrackedBarcodes()
    }

    fun _impl(): NativeBarcodeCount = impl

    companion object {
        /**
         * The only way to build one, since the constructor is private; each call makes a new
         * engine object, and the context may be null.
         */
        @JvmStatic
        fun forDataCaptureContext(context: DataCaptureContext?): BarcodeCount = BarcodeCount(context, NativeBarcodeCount())
    }
}
