package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayListener
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory

/**
 * Answers the engine's brush questions and passes its taps to a BrushProvider, with the engine's
 * barcodes wrapped as TrackedBarcode.
 */
internal class NativeBrushProviderAdapter(
    private val provider: BrushProvider,
    private val overlay: BarcodeCountBasicOverlay,
) : NativeBarcodeCountBasicOverlayListener {

    override fun brushForRecognizedBarcode(barcode: NativeTrackedBarcode) =
        provider.brushForScannedBarcode(overlay, TrackedBarcode(barcode))?.let { CoreNativeTypeFactory.convert(it) }

    override fun brushForRecognizedBarcodeNotInList(barcode: NativeTrackedBarcode) =
        provider.brushForBarcodeNotInList(overlay, TrackedBarcode(barcode))?.let { CoreNativeTypeFactory.convert(it) }

    override fun brushForUnrecognizedBarcode(barcode: NativeTrackedBarcode) =
        provider.brushForUnscannedBarcode(overlay, TrackedBarcode(barcode))?.let { CoreNativeTypeFactory.convert(it) }

    override fun onRecognizedBarcodeTapped(barcode: NativeTrackedBarcode) =
        provider.onTrackedBarcodeTapped(overlay, TrackedBarcode(barcode))

    override fun onRecognizedBarcodeNotInListTapped(barcode: NativeTrackedBarcode) =
        provider.onNotInListBarcodeTapped(overlay, TrackedBarcode(barcode))

    override fun onUnrecognizedBarcodeTapped(barcode: NativeTrackedBarcode) =
        provider.onUnscannedBarcodeTapped(overlay, TrackedBarcode(barcode))

    override fun onFilteredBarcodeTapped(barcode: NativeTrackedBarcode) =
        provider.onFilteredBarcodeTapped(overlay, TrackedBarcode(barcode))
}
