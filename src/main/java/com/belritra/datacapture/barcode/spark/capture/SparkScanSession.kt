package com.belritra.datacapture.barcode.spark.capture

/**
 * One scan of SparkScan: the data of the barcode just recognised.
 */
class SparkScanSession internal constructor(val barcodeData: String)
