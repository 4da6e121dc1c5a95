/*
 * SparkScan calls this once per recognised barcode, after emitting success feedback.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.core.data.FrameData

interface SparkScanListener {
    fun onBarcodeScanned(sparkScan: SparkScan, session: SparkScanSession, data: FrameData)
}
