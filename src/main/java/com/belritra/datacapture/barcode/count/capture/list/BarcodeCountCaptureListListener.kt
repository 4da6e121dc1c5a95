/*
 * BarcodeCount sends these; on replacement the old list's stop precedes the new list's start, and
 * clearing the list sends only stop.
 */
package com.belritra.datacapture.barcode.count.capture.list

/**
 * Hears a capture list set on a BarcodeCount: observation starts when the list is set, stops when
 * it is replaced, and each scan updates the list session.
 */
interface BarcodeCountCaptureListListener {
    fun onCaptureListSessionUpdated(list: BarcodeCountCaptureList, session: BarcodeCountCaptureListSession)
    fun onObservationStarted(list: BarcodeCountCaptureList)
    fun onObservationStopped(list: BarcodeCountCaptureList)
}
