// Stand-in for the barcode engine's NativeBrush (native core type, not served here): the brush as
// the engine keeps it.
package com.belritra.datacapture.core.internal.sdk.ui.style

data class NativeBrush(val fillColor: Int, val strokeColor: Int, val strokeWidth: Float)
