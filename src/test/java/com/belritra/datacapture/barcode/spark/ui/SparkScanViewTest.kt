/*
 * Robolectric tests for a scan view that shows a collapsed scan button over a camera preview,
 * driven by taps and by precise clock advances. Each test starts from a fresh activity holding the
 * view, with a listener that records the data of every scanned barcode. The main looper is
 * advanced by explicit amounts so timed transitions such as collapsing, going idle and the error
 * timeout are reached exactly. The default camera's state and the capture flag are checked after
 * each step, tying what the UI shows to what the camera does.
 */
package com.belritra.datacapture.barcode.spark.ui

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.spark.capture.SparkScan
import com.belritra.datacapture.barcode.spark.capture.SparkScanListener
import com.belritra.datacapture.barcode.spark.capture.SparkScanSession
import com.belritra.datacapture.barcode.spark.feedback.SparkScanViewFeedback
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.TorchState
import com.belritra.datacapture.core.time.TimeInterval
import com.belritra.datacapture.core.ui.DataCaptureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SparkScanViewTest {

    private val sparkScan = SparkScan()
    private val scanned = mutableListOf<String>()
    private lateinit var view: SparkScanView
    /**
     * Looked up on every access and asserted non-null; the view's effect on the default camera is
     * what the tests check.
     */
    private val camera get() = Camera.getDefaultCamera()!!
    /**
     * Found by position: the preview is the view's first child and the scan button container its
     * second, so reordering those children breaks every test here.
     */
    private val preview get() = view.getChildAt(0) as ViewGroup
    private val scanButton get() = view.getChildAt(1) as ViewGroup

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = SparkScanView(activity, DataCaptureContext(), sparkScan)
        activity.setContentView(view)
        sparkScan.addListener(object : SparkScanListener {
            override fun onBarcodeScanned(sparkScan: SparkScan, session: SparkScanSession, data: FrameData) {
                scanned += session.barcodeData
            }
        })
        // Zero runs only the tasks already due, leaving delayed ones for each test to reach with
        // explicit times.
        idle(0)
    }

    /**
     * A tap shows the preview with the camera on and the trigger row expanded; continuous mode
     * then collapses after one second and, a second later, hides the preview, puts the camera in
     * standby and disables capture.
     */
    @Test
    fun tapExpandsAndStartsCameraThenTimedMessagesCollapseAndIdle() {
        assertEquals(View.INVISIBLE, preview.visibility)
        tapScanButton()
        assertScanning(expanded = true)
        assertTrue(preview.getChildAt(0) is DataCaptureView)

        click(R.id.spark_capture_trigger_continuous_mode_button)
        idle(1000)
        assertScanning(expanded = false)
        idle(1000)
        assertEquals(View.INVISIBLE, preview.visibility)
        assertEquals(FrameSourceState.STANDBY, camera.currentState)
        assertFalse(sparkScan.isEnabled)
    }

    @Test
    fun singleScanStopsCaptureAndErrorFeedbackShowsErrorViewUntilResumed() {
        tapScanButton()
        // The first recognition ends a single scan by disabling capture, so the second returns
        // false and never reaches the listener.
        assertTrue(sparkScan._impl().recognize("4006381333931"))
        assertFalse(sparkScan._impl().recognize("9780201379624"))
        assertEquals(listOf("4006381333931"), scanned)
        idle(0)
        // Once queued work has run, capture ending leaves the camera in standby.
        assertEquals(FrameSourceState.STANDBY, camera.currentState)

        // An error shown for 500 ms keeps capture disabled while its message is up; after exactly
        // 500 ms the message view is removed and scanning resumes expanded.
        view.presenter.showFeedback(SparkScanViewFeedback.Error("Not in list", TimeInterval.millis(500)))
        idle(0)
        assertEquals("Not in list", view.findViewById<TextView>(R.id.spark_capture_error_feedback_message).text)
        assertFalse(sparkScan.isEnabled)
        idle(500)
        assertNull(view.findViewById<View>(R.id.spark_capture_error_feedback_message))
        assertScanning(expanded = true)
    }

    @Test
    fun handModeMovesTheButtonsAndTorchReachesCameraOnlyWhileScanning() {
        tapScanButton()
        click(R.id.spark_capture_trigger_hand_mode_button)
        val triggers = view.findViewById<View>(R.id.spark_capture_trigger_flash_button).parent as View
        // Hand mode right-aligns the trigger row at once, while the collapsed button moves to the
        // left only a second later.
        assertEquals(RelativeLayout.TRUE, rule(triggers, RelativeLayout.ALIGN_PARENT_RIGHT))
        idle(1000)
        assertEquals(RelativeLayout.TRUE, rule(scanButton.getChildAt(0), RelativeLayout.ALIGN_PARENT_LEFT))

        tapScanButton() // collapsed: a tap goes idle, and the collection a second later makes it inactive
        idle(1000)
        click(R.id.spark_capture_trigger_flash_button)
        // A torch request made while not scanning does not reach the camera, which stays OFF.
        assertEquals(TorchState.OFF, camera.desiredTorchState)

        tapScanButton() // no collapsed button while inactive: the trigger row's scan button expands
        idle(0)
        // The held request is applied once scanning resumes, turning the torch ON; the next tap
        // turns it OFF again.
        assertEquals(TorchState.ON, camera.desiredTorchState)
        click(R.id.spark_capture_trigger_flash_button)
        assertEquals(TorchState.OFF, camera.desiredTorchState)
    }

    @Test
    fun pauseTurnsTheCameraOffUntilTheNextTapAndDetachStopsThePresenter() {
        tapScanButton()
        view.onPause()
        assertFalse(sparkScan.isEnabled)
        // Pausing turns the camera fully OFF rather than standby, and only a new tap brings
        // scanning back.
        assertEquals(FrameSourceState.OFF, camera.currentState)
        tapScanButton()
        assertScanning(expanded = true)

        (view.parent as ViewGroup).removeView(view)
        // Removing the view from its parent leaves the camera OFF.
        assertEquals(FrameSourceState.OFF, camera.currentState)
        // The listening presenter ends a single scan by disabling capture; a stopped one hears nothing.
        assertTrue(sparkScan._impl().recognize("4006381333931"))
        assertTrue(sparkScan.isEnabled)
    }

    /**
     * Scanning means preview visible, camera ON and capture enabled; expanded and collapsed differ
     * in whether the flash trigger is in the tree at all, since collapsing removes the trigger row
     * rather than hiding it.
     */
    private fun assertScanning(expanded: Boolean) {
        assertEquals(View.VISIBLE, preview.visibility)
        assertEquals(FrameSourceState.ON, camera.currentState)
        assertTrue(sparkScan.isEnabled)
        assertEquals(expanded, view.findViewById<View>(R.id.spark_capture_trigger_flash_button) != null)
    }

    /**
     * Reads one RelativeLayout rule for left-to-right layout; RelativeLayout.TRUE means the rule
     * is set.
     */
    private fun rule(v: View, verb: Int) =
        (v.layoutParams as RelativeLayout.LayoutParams).getRules(View.LAYOUT_DIRECTION_LTR)[verb]

    private fun click(id: Int) {
        view.findViewById<View>(id).performClick()
        idle(0)
    }

    /**
     * Taps whichever scan button exists: the trigger row's button, found as the parent of its
     * text, or else the collapsed button, which gets a raw down and up touch at (10, 10) instead
     * of performClick so its touch handling runs.
     */
    private fun tapScanButton() {
        val button = view.findViewById<View>(R.id.spark_capture_scan_button_text)?.parent as View?
        if (button != null) {
            button.performClick()
        } else {
            val collapsed = scanButton.getChildAt(0)
            collapsed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            collapsed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        }
        idle(0)
    }

    /**
     * Runs everything due within the given time on the main looper's clock; zero runs only what is
     * due now.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
