// Stand-in for the barcode SDK's DataCaptureOverlay (core module, not served here): something a
// DataCaptureView draws over the camera preview.
package com.belritra.datacapture.core.ui.overlay

import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay

interface DataCaptureOverlay {
    fun _dataCaptureOverlayImpl(): NativeDataCaptureOverlay
}
