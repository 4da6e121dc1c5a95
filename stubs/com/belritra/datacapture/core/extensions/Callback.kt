// Stand-in for the barcode SDK's Callback (core module, not served here): work run once an
// asynchronous step (such as a camera start) has finished.
package com.belritra.datacapture.core.extensions

fun interface Callback {
    fun run()
}
