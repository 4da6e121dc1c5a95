// Stand-in for the barcode SDK's FrameData (core module, not served here). There is no camera here,
// so a frame carries only its sequence number and the time it was made.
package com.belritra.datacapture.core.data

class FrameData(
    val frameSequenceId: Long,
    val timestampMillis: Long = System.currentTimeMillis(),
)
