package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightSettings
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay

/**
 * Holds the overlay's engine object and converts what the overlay sets on it. The filter settings
 * are kept as given, so getFilterSettings returns the same object.
 */
internal class OverlayImplHolder(private val impl: NativeBarcodeCountBasicOverlay) {

    private var filterSettings: BarcodeFilterHighlightSettings? = null

    fun _impl(): NativeBarcodeCountBasicOverlay = impl

    fun _dataCaptureOverlayImpl(): NativeDataCaptureOverlay = impl

    fun setFilterSettings(settings: BarcodeFilterHighlightSettings?) {
        filterSettings = settings
        impl.filterSettings = settings?._impl()
    }

    fun getFilterSettings(): BarcodeFilterHighlightSettings? = filterSettings

    fun setHintText(text: String) = setHint(0, text)

    fun setHintTextTwo(text: String) = setHint(1, text)

    fun setHintTextThree(text: String) = setHint(2, text)

    fun setHintTextFour(text: String) = setHint(3, text)

    fun setHintTextFive(text: String) = setHint(4, text)

    private fun setHint(index: Int, text: String) {
        impl.hintTexts[index] = text
    }

    fun getStyle(): NativeBarcodeCountBasicOverlayStyle = impl.style

    fun getShouldShowScanAreaGuides(): Boolean = impl.shouldShowScanAreaGuides

    fun setShouldShowScanAreaGuides(value: Boolean) {
        impl.shouldShowScanAreaGuides = value
    }
}
