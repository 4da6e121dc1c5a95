/*
 * BarcodeCount calls every listener's onScan before any onSessionUpdated, and both receive the
 * same session and FrameData for that scan.
 */
package com.belritra.datacapture.barcode.internal.module.count.capture

import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.core.data.FrameData

/**
 * Hears a BarcodeCount: onScan, then onSessionUpdated, for every scan.
 */
interface InternalBarcodeCountListener {
    fun onScan(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData)
    fun onSessionUpdated(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData)
    fun onObservationStarted(mode: BarcodeCount)
    fun onObservationStopped(mode: BarcodeCount)
}
