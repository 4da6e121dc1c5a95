// Stand-in for the barcode SDK's TorchState (core module, not served here).
package com.belritra.datacapture.core.source

enum class TorchState {
    OFF,
    ON,
    AUTO,
}
