// Stand-in for the barcode engine's NativeBarcodeCountBasicOverlayListener (native type, not served
// here): the engine asks it for brushes and tells it of taps on highlights.
package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

interface NativeBarcodeCountBasicOverlayListener {
    fun brushForRecognizedBarcode(barcode: NativeTrackedBarcode): NativeBrush?
    fun brushForRecognizedBarcodeNotInList(barcode: NativeTrackedBarcode): NativeBrush?
    fun brushForUnrecognizedBarcode(barcode: NativeTrackedBarcode): NativeBrush?
    fun onRecognizedBarcodeTapped(barcode: NativeTrackedBarcode)
    fun onRecognizedBarcodeNotInListTapped(barcode: NativeTrackedBarcode)
    fun onUnrecognizedBarcodeTapped(barcode: NativeTrackedBarcode)
    fun onFilteredBarcodeTapped(barcode: NativeTrackedBarcode)
}
