/*
 * Target data; the quantity counts duplicates, so A, A, B gives 3.
 */
package com.belritra.datacapture.barcode.count.capture.list

/**
 * The barcodes a count should find, by data; a data given twice is expected twice.
 */
class BarcodeCountCaptureList(val targetBarcodes: List<String>) {

    val targetBarcodesQuantity: Int get() = targetBarcodes.size
}
