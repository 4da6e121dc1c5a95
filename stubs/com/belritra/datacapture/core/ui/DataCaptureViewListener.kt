// Stand-in for the barcode SDK's DataCaptureViewListener (core module, not served here).
package com.belritra.datacapture.core.ui

interface DataCaptureViewListener {
    fun onSizeChanged(width: Int, height: Int, orientation: Int)
}
