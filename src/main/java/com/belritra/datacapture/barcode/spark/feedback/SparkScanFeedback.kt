/*
 * SparkScan reads success on every scan, so reassigning it takes effect immediately.
 */
package com.belritra.datacapture.barcode.spark.feedback

import com.belritra.datacapture.core.common.feedback.Feedback

/**
 * The feedback SparkScan emits for each recognised barcode.
 */
class SparkScanFeedback {
    var success: Feedback = Feedback.defaultFeedback()
}
