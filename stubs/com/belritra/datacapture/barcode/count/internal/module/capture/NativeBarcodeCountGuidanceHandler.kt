// Stand-in for the barcode engine's NativeBarcodeCountGuidanceHandler (native type, not served here):
// the engine's guidance to the UI (hints, progress, shutter state). The stand-in engine has no
// guidance of its own: a caller plays it through NativeBarcodeCountBasicOverlay.guidanceHandler.
package com.belritra.datacapture.barcode.count.internal.module.capture

abstract class NativeBarcodeCountGuidanceHandler {
    abstract fun setEnableProgressBar(enabled: Boolean)
    abstract fun setEnableShutterAnimation(enabled: Boolean)
    abstract fun setMoveCloserAndRescan(show: Boolean, message: String?)
    abstract fun setMoveFurtherAndRescan(show: Boolean, message: String?)
    abstract fun setProgressBarState(progress: Int, max: Int)
    abstract fun setScanning(show: Boolean, message: String?)
    abstract fun setScanningProgress(progress: Int)
    abstract fun setShutterDimmed(dimmed: Boolean)
    abstract fun setTapToScan(show: Boolean, message: String?)
}
