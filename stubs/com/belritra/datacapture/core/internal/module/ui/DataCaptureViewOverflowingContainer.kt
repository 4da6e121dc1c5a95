// Stand-in for the barcode SDK's DataCaptureViewOverflowingContainer (core module, not served here):
// the DataCaptureView child over the whole view where overlays place their buttons and hints;
// children may reach past its edges.
package com.belritra.datacapture.core.internal.module.ui

import android.content.Context
import android.widget.FrameLayout

class DataCaptureViewOverflowingContainer(context: Context) : FrameLayout(context) {
    init {
        clipChildren = false
        clipToPadding = false
    }
}
