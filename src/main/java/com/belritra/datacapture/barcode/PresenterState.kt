package com.belritra.datacapture.barcode

/**
 * States of the SparkScan presenter and of the scan button that shows them.
 */
internal enum class PresenterState {
    INITIAL,
    IDLE,
    INACTIVE,
    ACTIVE_COLLAPSED,
    ACTIVE_EXPANDED,
    ERROR,
    PAUSED,
    CAPTURING,
    RESUMED,
}
