// Stand-in for the barcode engine's NativeBarcodeCountSession (native type, not served here): what one
// scan of the stand-in engine found, compared with the scan before.
package com.belritra.datacapture.barcode.count.internal.module.capture

class NativeBarcodeCountSession(
    val frameSequenceId: Long,
    val addedTrackedBarcodes: List<NativeTrackedBarcode>,
    val removedTrackedBarcodes: List<Int>,
    val updatedTrackedBarcodes: List<NativeTrackedBarcode>,
    val unscannedTrackedBarcodes: List<NativeTrackedBarcode>,
    val filteredTrackedBarcodes: Map<Int, NativeTrackedBarcode>,
    val recognizedBarcodes: List<NativeTrackedBarcode>,
    val additionalBarcodes: List<String>,
)
