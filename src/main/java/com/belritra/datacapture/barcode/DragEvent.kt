package com.belritra.datacapture.barcode

/**
 * What a quick touch on the scan button was: a click, or a horizontal drag to one side.
 */
enum class DragEvent {
    DRAG_LEFT,
    DRAG_RIGHT,
    Click,
}
