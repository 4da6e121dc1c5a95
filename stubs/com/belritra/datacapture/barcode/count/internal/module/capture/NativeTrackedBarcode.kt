// Stand-in for the barcode engine's NativeTrackedBarcode (native barcode type, not served here): one
// barcode that a caller (example or test) puts in front of the stand-in camera. data null means
// located but not readable (an unscanned barcode); center is its middle on the preview.
package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.core.common.geometry.PointWithUnit

data class NativeTrackedBarcode(
    val identifier: Int,
    val data: String?,
    val center: PointWithUnit,
)
