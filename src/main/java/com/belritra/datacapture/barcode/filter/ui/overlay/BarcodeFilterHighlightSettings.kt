/*
 * Converts an optional brush for the engine: _impl builds a new native settings object on each
 * call, converting the brush through CoreNativeTypeFactory or passing null when there is none.
 */
package com.belritra.datacapture.barcode.filter.ui.overlay

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterHighlightSettings
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.ui.style.Brush

/**
 * How barcodes left out by the mode's filter are highlighted: with this brush, or not at all when
 * it is null.
 */
class BarcodeFilterHighlightSettings(val brush: Brush?) {

    internal fun _impl() = NativeBarcodeFilterHighlightSettings(brush?.let { CoreNativeTypeFactory.convert(it) })
}
