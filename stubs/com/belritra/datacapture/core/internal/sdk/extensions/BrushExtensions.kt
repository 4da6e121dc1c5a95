// Stand-in for the barcode SDK's Brush.of (core module, not served here): the public brush for an
// engine brush, null for none.
package com.belritra.datacapture.core.internal.sdk.extensions

import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush
import com.belritra.datacapture.core.ui.style.Brush

fun Brush.Companion.of(brush: NativeBrush?): Brush? =
    brush?.let { Brush(it.fillColor, it.strokeColor, it.strokeWidth) }
