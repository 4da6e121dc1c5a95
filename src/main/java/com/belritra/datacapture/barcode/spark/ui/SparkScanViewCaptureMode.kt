/*
 * Two capture modes; the state manager starts in SINGLE.
 */
package com.belritra.datacapture.barcode.spark.ui

enum class SparkScanViewCaptureMode {
    SINGLE,
    CONTINUOUS,
}
