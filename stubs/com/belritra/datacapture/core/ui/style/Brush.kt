// Stand-in for the barcode SDK's Brush (core module, not served here): fill colour, stroke colour and
// stroke width of a highlight.
package com.belritra.datacapture.core.ui.style

data class Brush(val fillColor: Int, val strokeColor: Int, val strokeWidth: Float) {
    companion object
}
