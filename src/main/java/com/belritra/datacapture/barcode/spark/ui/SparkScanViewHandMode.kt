/*
 * Two hand modes; the state manager starts in RIGHT.
 */
package com.belritra.datacapture.barcode.spark.ui

enum class SparkScanViewHandMode {
    LEFT,
    RIGHT,
}
