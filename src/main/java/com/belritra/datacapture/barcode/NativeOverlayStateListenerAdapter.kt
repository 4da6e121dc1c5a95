package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayUiListener
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay

/**
 * Passes the engine's exit and list button events to an OverlayStateListener.
 */
internal class NativeOverlayStateListenerAdapter(
    private val listener: OverlayStateListener,
    private val overlay: BarcodeCountBasicOverlay,
) : NativeBarcodeCountBasicOverlayUiListener {

    override fun onExitButtonTapped() = listener.onExitButtonTapped(overlay)

    override fun onListButtonTapped() = listener.onListButtonTapped(overlay)
}
