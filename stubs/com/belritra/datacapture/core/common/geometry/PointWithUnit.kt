// Stand-in for the barcode SDK's PointWithUnit (core module, not served here).
package com.belritra.datacapture.core.common.geometry

data class PointWithUnit(val x: Float, val y: Float, val unit: MeasureUnit)
