// Stand-in for the barcode SDK's DataCaptureMode (core module, not served here): a capture mode
// knows the context it was created for.
package com.belritra.datacapture.core.capture

interface DataCaptureMode {
    val dataCaptureContext: DataCaptureContext?
}
