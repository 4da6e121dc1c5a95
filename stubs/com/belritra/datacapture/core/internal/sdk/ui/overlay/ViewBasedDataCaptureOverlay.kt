// Stand-in for the barcode SDK's ViewBasedDataCaptureOverlay (core module, not served here): an
// overlay that is an Android view; DataCaptureView adds it as a child and tells it its view, its
// sizes and the container it may place full-screen views in.
package com.belritra.datacapture.core.internal.sdk.ui.overlay

import android.content.Context
import android.util.Size
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belritra.datacapture.core.internal.module.ui.DataCaptureViewOverflowingContainer
import com.belritra.datacapture.core.ui.DataCaptureView

abstract class ViewBasedDataCaptureOverlay(context: Context) : FrameLayout(context) {

    abstract fun _setDataCaptureView(view: DataCaptureView)

    abstract fun _updateScreenAndPreviewSize(screenSizeInPx: Size, previewSizeInPx: Size, container: ViewGroup)

    abstract fun _cleanupFullScreenContainer(container: DataCaptureViewOverflowingContainer)
}
