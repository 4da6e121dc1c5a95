// Stand-in for the barcode SDK's CoreNativeTypeFactory (core module, not served here): public types
// converted to the engine's types.
package com.belritra.datacapture.core.internal.sdk

import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush
import com.belritra.datacapture.core.ui.style.Brush

object CoreNativeTypeFactory {
    @JvmStatic
    fun convert(brush: Brush): NativeBrush = NativeBrush(brush.fillColor, brush.strokeColor, brush.strokeWidth)
}
