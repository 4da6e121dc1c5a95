// Stand-in for the barcode SDK's FrameSourceState (core module, not served here).
package com.belritra.datacapture.core.source

enum class FrameSourceState {
    OFF,
    ON,
    STANDBY,
}
