// Replacement for the Stripe hardware types that the reader adapter calls: the reader a session starts on,
// what the reader reports about itself, and the reader's optional values.
package com.stripe.core.hardware

/** The reader hardware that a session is started on. */
data class Reader(val serialNumber: String)

/** What the reader reports about itself: its battery level in percent and whether it is charging. */
data class ReaderInfo(val batteryPercentage: Int, val isCharging: Boolean)

/** A value that the reader may or may not report. */
sealed class Optional<out T> {
    data class Present<out T>(val value: T) : Optional<T>()

    data object Absent : Optional<Nothing>()
}
