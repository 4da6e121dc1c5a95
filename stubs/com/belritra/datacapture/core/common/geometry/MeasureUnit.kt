// Stand-in for the barcode SDK's MeasureUnit (core module, not served here).
package com.belritra.datacapture.core.common.geometry

enum class MeasureUnit {
    PIXEL,
    DIP,
    FRACTION,
}
