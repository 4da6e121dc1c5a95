package com.belritra.datacapture.barcode

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.RESTART_SCAN
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.RESTART_SCAN_TIMEOUT_MESSAGE
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.RESUME_CAPTURING
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.SHOW_ERROR_FEEDBACK
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.SHOW_SUCCESS_FEEDBACK
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.TRIGGER_SCAN_EVENTS_COLLECTION
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter.Companion.RESUME_SCANNING
import com.belritra.datacapture.barcode.spark.feedback.SparkScanViewFeedback

/**
 * Runs the presenter's delayed work on the main thread, one presenter action per message code. A
 * restart scans on with the button collapsed and its timeout goes idle; resuming capture after an
 * error expands again, which clears the error; after each barcode, scanning resumes.
 */
internal class PresenterHandler(
    private val presenter: SparkScanViewPresenter
) : Handler(Looper.getMainLooper()) {

    fun sendDelayedMessage(what: Int, delayMillis: Long) = sendEmptyMessageDelayed(what, delayMillis)

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            RESTART_SCAN -> presenter.collapse()
            TRIGGER_SCAN_EVENTS_COLLECTION -> presenter.collectScanEvents()
            RESTART_SCAN_TIMEOUT_MESSAGE -> presenter.setIdle()
            RESUME_CAPTURING -> presenter.expand()
            SHOW_ERROR_FEEDBACK -> presenter.showError(msg.obj as SparkScanViewFeedback.Error)
            RESUME_SCANNING -> presenter.resumeScanning()
            SHOW_SUCCESS_FEEDBACK -> presenter.finishScan()
        }
    }
}
