// Stand-in for the barcode SDK's ZoomGesture (core module, not served here): what a view does on a
// zoom gesture. There is no camera to zoom here.
package com.belritra.datacapture.core.ui.gesture

fun interface ZoomGesture {
    fun onZoom(scale: Float)
}
