// Stand-in for the barcode SDK's DataCaptureView (core module, not served here). There is no camera
// or renderer: the preview is a dark area. Overlays that are views become its children, below the
// overflowing container that holds their buttons; size changes reach the listeners and overlays.
package com.belritra.datacapture.core.ui

import android.content.Context
import android.graphics.Color
import android.util.Size
import android.widget.FrameLayout
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.internal.module.ui.DataCaptureViewOverflowingContainer
import com.belritra.datacapture.core.internal.sdk.ui.overlay.ViewBasedDataCaptureOverlay
import com.belritra.datacapture.core.ui.gesture.ZoomGesture
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay
import java.util.concurrent.CopyOnWriteArrayList

class DataCaptureView private constructor(
    context: Context,
    val dataCaptureContext: DataCaptureContext?,
) : FrameLayout(context) {

    var zoomGesture: ZoomGesture? = null
    var logoStyle: LogoStyle = LogoStyle.EXTENDED
    var logoAnchor: Anchor = Anchor.BOTTOM_RIGHT
    var logoOffset: PointWithUnit = PointWithUnit(0f, 0f, MeasureUnit.FRACTION)

    private val overlays = mutableListOf<DataCaptureOverlay>()
    private val listeners = CopyOnWriteArrayList<DataCaptureViewListener>()
    private val container = DataCaptureViewOverflowingContainer(context)

    init {
        setBackgroundColor(Color.rgb(38, 38, 38))
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun addOverlay(overlay: DataCaptureOverlay) {
        if (overlays.contains(overlay)) return
        overlays.add(overlay)
        if (overlay is ViewBasedDataCaptureOverlay) {
            overlay._setDataCaptureView(this)
            addView(overlay, indexOfChild(container), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            if (width > 0 && height > 0) {
                overlay._updateScreenAndPreviewSize(Size(width, height), Size(width, height), container)
            }
        }
    }

    fun removeOverlay(overlay: DataCaptureOverlay) {
        if (!overlays.remove(overlay)) return
        if (overlay is ViewBasedDataCaptureOverlay) {
            overlay._cleanupFullScreenContainer(container)
            removeView(overlay)
        }
    }

    fun addListener(listener: DataCaptureViewListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: DataCaptureViewListener) {
        listeners.remove(listener)
    }

    // The stand-in preview fills the view, so screen and preview sizes are both the view's size.
    // Overlays may rebuild their views on a size change, so they hear of it after this layout pass.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        listeners.forEach { it.onSizeChanged(w, h, resources.configuration.orientation) }
        post {
            overlays.filterIsInstance<ViewBasedDataCaptureOverlay>().forEach {
                it._updateScreenAndPreviewSize(Size(w, h), Size(w, h), container)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context, dataCaptureContext: DataCaptureContext?): DataCaptureView =
            DataCaptureView(context, dataCaptureContext)
    }
}
