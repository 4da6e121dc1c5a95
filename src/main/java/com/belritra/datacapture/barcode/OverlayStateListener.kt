package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay

/**
 * Hears the exit and list buttons of a BarcodeCountBasicOverlay.
 */
interface OverlayStateListener {
    fun onExitButtonTapped(overlay: BarcodeCountBasicOverlay)
    fun onListButtonTapped(overlay: BarcodeCountBasicOverlay)
}
