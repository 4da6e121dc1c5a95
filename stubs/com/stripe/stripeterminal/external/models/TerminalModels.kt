// Replacement for the Stripe Terminal models that the reader adapter calls (only version 6 is served, without
// these members): the reader, its battery info, a software update and the Terminal's exception.
package com.stripe.stripeterminal.external.models

import com.stripe.core.hardware.ReaderInfo

/** A reader as the Terminal describes it. */
data class Reader(val serialNumber: String?)

/** The reader's battery: its level as a fraction of full (0 to 1) and whether it is charging. */
data class ReaderBatteryInfo(val batteryLevel: Float, val isCharging: Boolean) {
    companion object {
        /** Reads the battery out of what the reader reports (its level in percent). */
        @JvmStatic
        fun fromReaderInfo(readerInfo: ReaderInfo) =
            ReaderBatteryInfo(readerInfo.batteryPercentage / 100f, readerInfo.isCharging)
    }
}

/** A software version that the reader is to be updated to. */
data class ReaderSoftwareUpdate(val version: String, val serialNumber: String?)

class TerminalException(val errorCode: TerminalErrorCode, val errorMessage: String) :
    Exception(errorMessage) {
    /**
     * Only one of the Terminal's error codes is defined here.
     */
    enum class TerminalErrorCode { UNEXPECTED_SDK_ERROR }
}
