/*
 * Wraps an engine overlay that internal code provides and hands the same object back through
 * _dataCaptureOverlayImpl.
 */
package com.belritra.datacapture.barcode.spark.ui

import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay

/**
 * An overlay of SparkScan's mini preview, drawn by the engine.
 */
class SparkScanOverlay internal constructor(
    private val impl: NativeDataCaptureOverlay
) : DataCaptureOverlay {
    override fun _dataCaptureOverlayImpl(): NativeDataCaptureOverlay = impl
}
