// Stand-in for the barcode engine's NativeBarcodeCountBasicOverlayStyle (native type, not served
// here): ICON marks barcodes with icons, DOT with brushed circles.
package com.belritra.datacapture.barcode.count.internal.module.capture

enum class NativeBarcodeCountBasicOverlayStyle {
    ICON,
    DOT,
}
