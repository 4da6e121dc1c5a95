/*
 * Runs the scan state machine. Button taps, gestures, scan results and feedback requests are
 * turned into PresenterState changes and delayed handler messages. setState is the one place that
 * enables capture, starts the camera or puts it on standby, shows or hides the mini preview, and
 * refreshes the scan button. Timed steps are posted through PresenterHandler under the message
 * codes in the companion object. Most methods remove earlier messages before posting, so stale
 * timers cannot fire. start() must run first so a handler exists; after stop() the handler is null
 * and every handler?. call does nothing.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.view.View
import com.belritra.datacapture.barcode.DragEvent
import com.belritra.datacapture.barcode.PresenterHandler
import com.belritra.datacapture.barcode.PresenterState
import com.belritra.datacapture.barcode.PresenterState.ACTIVE_COLLAPSED
import com.belritra.datacapture.barcode.PresenterState.ACTIVE_EXPANDED
import com.belritra.datacapture.barcode.PresenterState.ERROR
import com.belritra.datacapture.barcode.PresenterState.IDLE
import com.belritra.datacapture.barcode.PresenterState.INACTIVE
import com.belritra.datacapture.barcode.StateUtils
import com.belritra.datacapture.barcode.spark.capture.SparkScan
import com.belritra.datacapture.barcode.spark.capture.SparkScanListener
import com.belritra.datacapture.barcode.spark.capture.SparkScanSession
import com.belritra.datacapture.barcode.spark.feedback.SparkScanViewFeedback
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode.CONTINUOUS
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode.SINGLE
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.extensions.Callback
import com.belritra.datacapture.core.source.TorchState

internal class SparkScanViewPresenter(
    private val stateManager: SparkScanViewStateManager,
    private val sparkCapture: SparkScan,
    private val cameraManager: SparkScanViewCameraManager,
    private val miniPreview: SparkScanViewMiniPreview,
    private val scanButton: SparkScanViewScanButtonView,
    private val feedbackManager: SparkScanViewFeedbackManager,
    private var handler: PresenterHandler? ,
) : SparkScanViewScanButtonView.ButtonListener, SparkScanListener {

    /**
     * INITIAL differs from IDLE, so the setState(IDLE) in start() is not skipped by the same-state
     * check.
     */
    private var state: PresenterState = PresenterState.INITIAL

    /**
     * Leaves the handler null so that start() creates a PresenterHandler bound to this presenter.
     */
    constructor(
        stateManager: SparkScanViewStateManager,
        sparkCapture: SparkScan,
        cameraManager: SparkScanViewCameraManager,
        miniPreview: SparkScanViewMiniPreview,
        scanButton: SparkScanViewScanButtonView,
        feedbackManager: SparkScanViewFeedbackManager,
    ) : this(stateManager, sparkCapture, cameraManager, miniPreview, scanButton, feedbackManager, null)

    fun start() {
        // Reuses an injected handler and creates one only when none was given.
        handler = handler ?: PresenterHandler(this)

        sparkCapture.addListener(this)
        sparkCapture.feedback.success = feedbackManager.getFeedback()
        cameraManager.standby()
        setState(IDLE)
    }

    /**
     * Nothing is rescheduled while an error is shown. In SINGLE mode the camera goes to standby,
     * and RESTART_SCAN follows after 400 ms. In CONTINUOUS mode, any pending timeout is replaced
     * so that only one is queued. Both the 2000 ms timeout and RESTART_SCAN are then scheduled.
     */
    fun resumeScanning() {
        if (state == ERROR) return

        if (stateManager.captureMode == SINGLE) {
            cameraManager.standby()
            handler?.sendDelayedMessage(RESTART_SCAN, RESTART_SCAN_ON_RETURN_DELAY)
        } else {
            handler?.removeMessages(RESTART_SCAN_TIMEOUT_MESSAGE)

            handler?.sendDelayedMessage(RESTART_SCAN_TIMEOUT_MESSAGE, RESTART_SCAN_TIMEOUT)
            handler?.sendDelayedMessage(RESTART_SCAN, stateManager.restartScanDelay)
        }
    }

    /**
     * Releases feedback, detaches the listener and the camera, and empties both views. The handler
     * is nulled last, so no queued message can act on released objects.
     */
    fun stop() {
        sparkCapture.feedback.success.release()
        feedbackManager.release()

        sparkCapture.removeListener(this)
        cameraManager.release()
        miniPreview.removeAllViews()
        scanButton.removeAllViews()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    fun pause() {
        // Pending messages are cleared first, so no timer can move the state out of IDLE after the
        // pause.
        handler?.removeCallbacksAndMessages(null)
        setState(IDLE)
        cameraManager.pause()
    }

    fun onErrorFeedback() = feedbackManager.emitError()

    fun onScanEnded() {
        handler?.removeCallbacksAndMessages(null)
        feedbackManager.emitScan()
        setState(IDLE)
    }

    fun expand() {
        miniPreview.resetLayout()
        expandPreview()
    }

    fun expandPreview() {
        handler?.removeCallbacksAndMessages(null)
        miniPreview.resetLayout()
        setState(ACTIVE_EXPANDED)

        if (stateManager.captureMode == CONTINUOUS) {
            restartWithDelay()
        }

        handler?.sendDelayedMessage(RESTART_SCAN, stateManager.restartScanDelay)
    }

    /**
     * In SINGLE mode capture is turned off after each scan; CONTINUOUS keeps it on. The rest is
     * left to the RESUME_SCANNING message.
     */
    override fun onBarcodeScanned(sparkScan: SparkScan, session: SparkScanSession, data: FrameData) {
        sparkScan.isEnabled = isContinuous(stateManager.captureMode)
        handler?.sendEmptyMessage(RESUME_SCANNING)
    }

    fun collapse() = setState(ACTIVE_COLLAPSED)

    fun setIdle() = setState(IDLE)

    fun finishScan() {
        feedbackManager.emitScan()
        setState(IDLE)
    }

    fun collectScanEvents() {
        handler?.removeCallbacksAndMessages(null)
        // Picks the next state from the current one before setState overwrites it: collapsed goes
        // to IDLE, and any other state goes to INACTIVE.
        val newState = if (state == ACTIVE_COLLAPSED) IDLE else INACTIVE

        handler?.sendDelayedMessage(TRIGGER_SCAN_EVENTS_COLLECTION, stateManager.scanEventsCollectionDelay)
        setState(newState)

        sparkCapture._impl().triggerScanEventsCollection()
    }

    /**
     * Removes only the collection, timeout and restart messages, so error and resume messages stay
     * queued. Then one RESTART_SCAN is scheduled after restartScanDelay.
     */
    private fun restartCapture() {
        val handler = handler ?: return
        handler.removeMessages(TRIGGER_SCAN_EVENTS_COLLECTION)
        handler.removeMessages(RESTART_SCAN_TIMEOUT_MESSAGE)
        handler.removeMessages(RESTART_SCAN)
        handler.sendDelayedMessage(RESTART_SCAN, stateManager.restartScanDelay)
    }

    /**
     * Clears every message, schedules RESTART_SCAN through restartCapture, and adds the 2000 ms
     * timeout.
     */
    private fun restartWithDelay() {
        handler?.removeCallbacksAndMessages(null)
        this.restartCapture()
        handler?.sendDelayedMessage(RESTART_SCAN_TIMEOUT_MESSAGE, RESTART_SCAN_TIMEOUT)
    }

    override fun onScanGesture(gesture: DragEvent) {
        // A drag away from the side matching the hand mode counts: DRAG_RIGHT for LEFT and
        // DRAG_LEFT for RIGHT. The fling gesture below uses the opposite directions.
        if (
            stateManager.handMode == SparkScanViewHandMode.LEFT && gesture == DragEvent.DRAG_RIGHT
            || stateManager.handMode == SparkScanViewHandMode.RIGHT && gesture == DragEvent.DRAG_LEFT
        ) {
            if (state == ACTIVE_COLLAPSED) {
                expandPreview()
            } else {
                handler?.sendEmptyMessage(RESTART_SCAN)
            }
        }
    }

    override fun onCaptureModeClick() {
        feedbackManager.emitScan()

        stateManager.captureMode =
            when (stateManager.captureMode) {
                SINGLE -> CONTINUOUS
                CONTINUOUS -> SINGLE
            }.also {
                scanButton.setCaptureModeIcon(it)
            }

        // While scanning in CONTINUOUS mode, the timeout is rescheduled too. In all other cases
        // only the restart timer is reset.
        if (isContinuous(stateManager.captureMode) && StateUtils.isScanning(state)) {
            restartWithDelay()
        } else {
            restartCapture()
        }
    }

    override fun onHandModeClick() {
        feedbackManager.emitScan()

        stateManager.handMode =
            when (stateManager.handMode) {
                SparkScanViewHandMode.RIGHT -> SparkScanViewHandMode.LEFT
                SparkScanViewHandMode.LEFT -> SparkScanViewHandMode.RIGHT
            }.also {
                scanButton.updateViewState(state, it, stateManager.captureMode, stateManager.torchState)
            }

        if (isContinuous(stateManager.captureMode) && StateUtils.isScanning(state)) {
            restartWithDelay()
        } else {
            restartCapture()
        }
    }

    override fun onTorchClick() {
        feedbackManager.emitScan()

        // The torch reaches the camera at once only while scanning. Otherwise the new value waits
        // in stateManager, and setState's refresh task applies it when the camera next starts.
        stateManager.torchState =
            when (stateManager.torchState) {
                TorchState.ON -> TorchState.OFF
                else -> TorchState.ON
            }.also {
                if (StateUtils.isScanning(state)) {
                    cameraManager.setTorchState(it)
                }

                scanButton.setTorchState(it)
            }

        if (isContinuous(stateManager.captureMode) && StateUtils.isScanning(state)) {
            restartWithDelay()
        } else {
            restartCapture()
        }
    }

    override fun onFlingClick() {
        handler?.removeCallbacksAndMessages(null)
        setState(IDLE)
    }

    override fun onScanButtonClick() {
        feedbackManager.emitScan()

        // Expanded restarts the scan right away, and collapsed triggers event collection at once.
        // Any other state, including IDLE, INACTIVE and ERROR, expands the preview.
        when (state) {
            ACTIVE_EXPANDED -> handler?.sendEmptyMessage(RESTART_SCAN)
            ACTIVE_COLLAPSED -> {
                handler?.removeCallbacksAndMessages(null)
                handler?.sendEmptyMessage(TRIGGER_SCAN_EVENTS_COLLECTION)
            }
            else -> expandPreview()
        }
    }

    override fun onFlingGesture(gesture: DragEvent) {
        if (
            stateManager.handMode == SparkScanViewHandMode.LEFT && gesture == DragEvent.DRAG_LEFT
            || stateManager.handMode == SparkScanViewHandMode.RIGHT && gesture == DragEvent.DRAG_RIGHT
        ) {
            handler?.removeCallbacksAndMessages(null)
            feedbackManager.emitScan()
            setState(IDLE)
        }
    }

    fun showFeedback(feedback: SparkScanViewFeedback) {
        // Feedback that is neither Success nor Error is ignored.
        if (feedback is SparkScanViewFeedback.Success) {
            handler?.sendEmptyMessage(SHOW_SUCCESS_FEEDBACK)
        } else if (feedback is SparkScanViewFeedback.Error) {
            // Clearing first drops pending restarts. The error message carries the feedback
            // object, and RESUME_CAPTURING is scheduled after that feedback's own delay.
            handler?.run {
                removeCallbacksAndMessages(null)
                sendMessage(obtainMessage(SHOW_ERROR_FEEDBACK, feedback))
                sendDelayedMessage(RESUME_CAPTURING, feedback.resumeCapturingDelay.asMillis())
            }
        }
    }

    private fun setState(newState: PresenterState) {
        // Repeating the current state has no side effects. The field is assigned only at the end,
        // so during this method state still holds the previous value.
        if (state == newState) return

        // Capture is enabled only for states that StateUtils counts as scanning.
        sparkCapture.isEnabled = StateUtils.isScanning(newState)

        // Posted through the handler once the camera reports it has started. It reapplies the
        // stored torch state to the button and the camera, and returns Unit to fit Callback.
        val refreshTask = {
            handler?.post {
                scanButton.updateTorchVisibility()
                scanButton.setTorchState(stateManager.torchState)
                cameraManager.setTorchState(stateManager.torchState)
            }
            Unit
        }

        when {
            StateUtils.isScanning(newState) -> {
                miniPreview.show()
                cameraManager.startCamera(Callback(refreshTask))
            }

            // ERROR keeps the preview visible so the banner can show, while the camera is put on
            // standby.
            newState == ERROR -> {
                miniPreview.show()
                cameraManager.standby()
            }
            else -> {
                miniPreview.hide()
                cameraManager.standby()
            }
        }

        (miniPreview.parent as? View)?.apply {
            val isTouchable = newState == ACTIVE_EXPANDED
                || newState == ACTIVE_COLLAPSED
                || newState == ERROR
                || newState == INACTIVE

            isClickable = isTouchable
            isFocusable = isTouchable
        }

        // These three states get a full button update with hand mode, capture mode and torch. The
        // others only refresh the scan button.
        if (newState == ACTIVE_EXPANDED || newState == ERROR || newState == INACTIVE) {
            scanButton.updateViewState(newState, stateManager.handMode, stateManager.captureMode, stateManager.torchState)
        } else {
            scanButton.updateScanButton(newState, stateManager.handMode)
        }

        state = newState
    }

    fun showError(error: SparkScanViewFeedback.Error) {
        // Switching to ERROR first makes the preview visible, and it is sized by clearError in
        // show(), before the banner is added.
        setState(ERROR)
        feedbackManager.emitError()
        miniPreview.showError(error.message)
    }

    private fun isContinuous(mode: SparkScanViewCaptureMode) = mode == CONTINUOUS

    /**
     * Delay values are in milliseconds.
     */
    companion object {
        // Message codes handled by PresenterHandler
        const val RESTART_SCAN = 1
        const val TRIGGER_SCAN_EVENTS_COLLECTION = 2
        const val RESTART_SCAN_TIMEOUT_MESSAGE = 3
        const val RESUME_CAPTURING = 4
        const val SHOW_ERROR_FEEDBACK = 5
        const val RESUME_SCANNING = 6
        const val SHOW_SUCCESS_FEEDBACK = 7

        const val RESTART_SCAN_ON_RETURN_DELAY = 400L
        const val RESTART_SCAN_TIMEOUT = 2000L
    }
}
