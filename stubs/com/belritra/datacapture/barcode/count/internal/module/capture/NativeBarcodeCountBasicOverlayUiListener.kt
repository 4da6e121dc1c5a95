// Stand-in for the barcode engine's NativeBarcodeCountBasicOverlayUiListener (native type, not served
// here): the engine passes on presses of the exit and list buttons.
package com.belritra.datacapture.barcode.count.internal.module.capture

interface NativeBarcodeCountBasicOverlayUiListener {
    fun onExitButtonTapped()
    fun onListButtonTapped()
}
