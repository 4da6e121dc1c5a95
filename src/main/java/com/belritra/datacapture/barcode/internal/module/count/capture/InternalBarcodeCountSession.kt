/*
 * Reads through to the engine session on each access; recognizedBarcodes builds fresh
 * TrackedBarcode wrappers every call, which still compare equal across calls because equality
 * follows the engine object.
 */
package com.belritra.datacapture.barcode.internal.module.count.capture

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountSession
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

/**
 * One scan of a BarcodeCount: the barcodes counted so far and those counted outside the camera.
 */
class InternalBarcodeCountSession(private val impl: NativeBarcodeCountSession) {

    val frameSequenceId: Long get() = impl.frameSequenceId

    fun recognizedBarcodes(): List<TrackedBarcode> = impl.recognizedBarcodes.map { TrackedBarcode(it) }

    fun additionalBarcodes(): List<String> = impl.additionalBarcodes

    fun _impl(): NativeBarcodeCountSession = impl
}
