/*
 * All three trigger buttons are visible by default; SparkScanView creates a fresh instance when
 * none is given and passes it to the scan button.
 */
package com.belritra.datacapture.barcode.spark.ui

/**
 * Which trigger buttons the scan button shows, its background colour and its texts. A null
 * colour or text keeps the default.
 */
class SparkScanViewSettings {
    var torchButtonVisible: Boolean = true
    var handModeButtonVisible: Boolean = true
    var captureModeButtonVisible: Boolean = true
    var captureButtonBackgroundColor: Int? = null
    var startCapturingText: String? = null
    var stopCapturingText: String? = null
    var resumeCapturingText: String? = null
}
