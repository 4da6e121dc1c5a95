// Stand-in for the barcode engine's NativeBarcodeCountListener (native type, not served here).
package com.belritra.datacapture.barcode.count.internal.module.capture

interface NativeBarcodeCountListener {
    fun onScan(session: NativeBarcodeCountSession)
}
