/*
 * Sealed, so a when over a value covers Success and Error without an else branch; Success carries
 * no data.
 */
package com.belritra.datacapture.barcode.spark.feedback

import com.belritra.datacapture.core.time.TimeInterval

/**
 * What the view shows for a scanned barcode: success, or an error message that stays until
 * capturing resumes after the given delay.
 */
sealed class SparkScanViewFeedback {
    class Success : SparkScanViewFeedback()

    class Error(val message: String, val resumeCapturingDelay: TimeInterval) : SparkScanViewFeedback()
}
