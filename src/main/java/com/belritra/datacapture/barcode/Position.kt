package com.belritra.datacapture.barcode

/**
 * A point in a view's parent, in pixels.
 */
internal class Position(var x: Float, var y: Float)
