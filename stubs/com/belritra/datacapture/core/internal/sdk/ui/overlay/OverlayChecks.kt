// Stand-in for the barcode SDK's overlay checks (core module, not served here): a mode and a view
// given to one overlay must belong to the same DataCaptureContext.
package com.belritra.datacapture.core.internal.sdk.ui.overlay

import com.belritra.datacapture.core.capture.DataCaptureMode
import com.belritra.datacapture.core.ui.DataCaptureView

/** Like require: throws IllegalArgumentException with lazyMessage() when the contexts differ. */
fun checkAttachedToSameDataCaptureContext(
    mode: DataCaptureMode,
    view: DataCaptureView?,
    lazyMessage: () -> Any,
) {
    require(view == null || mode.dataCaptureContext === view.dataCaptureContext, lazyMessage)
}
