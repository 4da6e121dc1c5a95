/*
 * Builds SparkScan's view and its collaborators in one init. One state manager goes to both the
 * drag listener and the presenter, and one camera manager goes to both the scan button and the
 * presenter, so each pair shares that state. Once the children are attached, the scan button
 * reports to the presenter, which starts while the view is still being constructed; detaching the
 * view stops it.
 */
package com.belritra.datacapture.barcode.spark.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.DragTouchListener
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewCameraManager
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewFeedbackManager
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewMiniPreview
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewScanButtonView
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewStateManager
import com.belritra.datacapture.barcode.spark.capture.SparkScan
import com.belritra.datacapture.core.capture.DataCaptureContext

/**
 * The SparkScan view: a mini preview with the scan button below it, run by the presenter.
 */
@SuppressLint("ViewConstructor")
class SparkScanView(
    context: Context,
    dataCaptureContext: DataCaptureContext,
    sparkScan: SparkScan,
    settings: SparkScanViewSettings = SparkScanViewSettings(),
) : RelativeLayout(context) {

    internal val presenter: SparkScanViewPresenter

    init {
        val stateManager = SparkScanViewStateManager()
        val cameraManager = SparkScanViewCameraManager()
        val miniPreview = SparkScanViewMiniPreview(context, dataCaptureContext)
        val scanButton = SparkScanViewScanButtonView(context, DragTouchListener(context, stateManager), settings, cameraManager)
        presenter = SparkScanViewPresenter(
            stateManager, sparkScan, cameraManager, miniPreview, scanButton, SparkScanViewFeedbackManager()
        )
        miniPreview.attachTo(this)
        scanButton.attachTo(this)
        // The presenter becomes the button's listener only after both views are attached, and it
        // starts last, once everything it drives exists.
        scanButton.setListener(presenter)
        presenter.start()
    }

    /** What an app calls from its activity's onPause: the camera goes off until the next tap. */
    fun onPause() = presenter.pause()

    /**
     * The presenter is started only from init, so reattaching this view does not start it again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.stop()
    }
}
