package com.belritra.datacapture.barcode

/**
 * Scanning states keep the camera on and capture enabled. Capturing states are those where the
 * scan button stops the scan, so it shows the stop icon.
 */
internal object StateUtils {

    fun isScanning(state: PresenterState): Boolean =
        state == PresenterState.ACTIVE_EXPANDED || isCapturing(state)

    fun isCapturing(state: PresenterState): Boolean =
        state == PresenterState.ACTIVE_COLLAPSED
            || state == PresenterState.CAPTURING
            || state == PresenterState.RESUMED
}
