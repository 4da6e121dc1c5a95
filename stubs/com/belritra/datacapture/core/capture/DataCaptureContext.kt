// Stand-in for the barcode SDK's DataCaptureContext (core module, not served here): the context that
// modes and views belong to. There is no license check or engine behind it; it is compared by
// identity.
package com.belritra.datacapture.core.capture

class DataCaptureContext
