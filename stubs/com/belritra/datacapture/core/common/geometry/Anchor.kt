// Stand-in for the barcode SDK's Anchor (core module, not served here): a point of a rectangle.
package com.belritra.datacapture.core.common.geometry

enum class Anchor {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
}
