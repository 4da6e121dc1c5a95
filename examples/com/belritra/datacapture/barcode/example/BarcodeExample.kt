/*
 * Drives two barcode screens in a Robolectric activity, one after the other, and writes a PNG of
 * each. The count part gives the count engine the file's barcodes as tracked barcodes and lets the
 * overlay draw them. It then replays the count taps and saves count.png. The SparkScan part
 * replaces the content view, replays the remaining taps, gives the scan engine every barcode that
 * has data, and saves spark.png. Both parts share one DataCaptureContext and the paused main
 * looper, which idle() advances after each step so that posted UI work lands before the next tap
 * or screenshot.
 */
package com.belritra.datacapture.barcode.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.belritra.datacapture.barcode.LabelView
import com.belritra.datacapture.barcode.LeftButtonView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.RightButtonView
import com.belritra.datacapture.barcode.ShutterButton
import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountListener
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.spark.capture.SparkScan
import com.belritra.datacapture.barcode.spark.capture.SparkScanListener
import com.belritra.datacapture.barcode.spark.capture.SparkScanSession
import com.belritra.datacapture.barcode.spark.ui.SparkScanView
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.ui.DataCaptureView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's part for both barcode UIs: puts the count overlay, then the SparkScan view, on screen,
 * hands their engines the barcodes of a file, taps what the command line names and saves a
 * screenshot of each screen. Arguments: <barcodes file> [taps...] [out dir]; count taps are
 * shutter, list, label and exit, SparkScan taps are scan, mode, hand, torch and fling.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class BarcodeExample {

    /**
     * Count taps are found by view class, because find() returns the first instance of the type in
     * the tree. When no such view exists, the safe call at the click skips the tap.
     */
    private val countTaps = mapOf(
        "shutter" to ShutterButton::class.java,
        "list" to LeftButtonView::class.java,
        "label" to LabelView::class.java,
        "exit" to RightButtonView::class.java,
    )
    /**
     * SparkScan taps are found by view id under the SparkScanView. "scan" is not listed here
     * because tapScanButton handles it.
     */
    private val sparkTaps = mapOf(
        "mode" to R.id.spark_capture_trigger_continuous_mode_button,
        "hand" to R.id.spark_capture_trigger_hand_mode_button,
        "torch" to R.id.spark_capture_trigger_flash_button,
        "fling" to FLING_BUTTON_ID,
    )

    @Test
    fun run() {
        // The arguments arrive as one space-joined system property, and the empty pieces that
        // repeated spaces leave are dropped.
        val args = System.getProperty("example.args").orEmpty().split(" ").filter { it.isNotBlank() }
        require(args.isNotEmpty()) { "arguments: <barcodes file> [taps...] [out dir]" }
        // Each line is split on whitespace into data, x and y, and "-" as data means a barcode
        // with no data. For example, "ABC 0.5 0.25" puts ABC at half the width and a quarter of
        // the height.
        val barcodes = File(args[0]).readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .map { it.split(Regex("\\s+")) }
        // Only words this accepts are replayed as taps, so every tap later maps to a known view.
        val isTap = { word: String -> word in countTaps || word in sparkTaps || word == "scan" }
        // The output directory is the last word after the file that is not a tap word, so it may
        // appear among the taps; it defaults to the working directory. A misspelled tap word
        // becomes a directory, not an error.
        val outDir = File(args.drop(1).lastOrNull { !isTap(it) } ?: ".").apply { mkdirs() }
        val taps = args.drop(1).filter(isTap)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = DataCaptureContext()

        val count = BarcodeCount.forDataCaptureContext(context)
        // Printing the recognized data on each scan logs which barcodes the count engine accepted.
        count.internalListeners.add(object : InternalBarcodeCountListener {
            override fun onScan(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData) =
                println("count: ${session.recognizedBarcodes().map { it.data }}")
            override fun onSessionUpdated(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData) = Unit
            override fun onObservationStarted(mode: BarcodeCount) = Unit
            override fun onObservationStopped(mode: BarcodeCount) = Unit
        })
        val captureView = DataCaptureView.newInstance(activity, context)
        activity.setContentView(captureView)
        // The overlay is created before any barcodes are set, so it is already attached when they
        // arrive and draws them as DOT highlights.
        BarcodeCountBasicOverlay.create(count, captureView, NativeBarcodeCountBasicOverlayStyle.DOT)
        // Identifiers start at 1 in file order. Destructuring needs at least three fields per
        // line; a shorter line throws.
        count._impl().setBarcodesInView(barcodes.mapIndexed { i, (data, x, y) ->
            NativeTrackedBarcode(i + 1, data.takeIf { it != "-" }, PointWithUnit(x.toFloat(), y.toFloat(), MeasureUnit.FRACTION))
        })
        idle()
        // Count taps keep their command-line order, but all of them run before any SparkScan tap.
        for (tap in taps.filter { it in countTaps }) {
            println("tap $tap")
            find(captureView, countTaps.getValue(tap))?.performClick()
            idle()
        }
        save(activity, File(outDir, "count.png"))

        val sparkScan = SparkScan()
        sparkScan.addListener(object : SparkScanListener {
            override fun onBarcodeScanned(sparkScan: SparkScan, session: SparkScanSession, data: FrameData) =
                println("spark: ${session.barcodeData}")
        })
        val sparkView = SparkScanView(activity, context, sparkScan)
        activity.setContentView(sparkView)
        idle()
        // Anything that is not a count tap is either "scan" or a key of sparkTaps, because isTap
        // admitted nothing else, so getValue cannot miss.
        for (tap in taps.filter { it !in countTaps }) {
            println("tap $tap")
            if (tap == "scan") tapScanButton(sparkView) else sparkView.findViewById<View>(sparkTaps.getValue(tap))?.performClick()
            idle()
        }
        // Barcodes are recognized only after the taps, so mode changes from the taps apply to
        // these scans. Entries marked "-" have no data to send.
        barcodes.map { it[0] }.filter { it != "-" }.forEach { sparkScan._impl().recognize(it) }
        idle()
        save(activity, File(outDir, "spark.png"))
    }

    /** The expanded scan button takes clicks; the collapsed one is dragged, so it takes a touch. */
    private fun tapScanButton(sparkView: ViewGroup) {
        // The expanded button is the parent of its text view. When that text is absent from the
        // tree, the collapsed form is showing.
        val expanded = sparkView.findViewById<View>(R.id.spark_capture_scan_button_text)?.parent as View?
        if (expanded != null) {
            expanded.performClick()
            return
        }
        // The collapsed button is taken by position: the first child of the view's second child.
        val collapsed = (sparkView.getChildAt(1) as ViewGroup).getChildAt(0)
        // A down followed by an up at the same point, with no move between them, reads as a tap
        // rather than a drag.
        collapsed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        collapsed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * The search is depth-first over children in order, so the first match in drawing order wins.
     * The group passed in is never tested itself.
     */
    private fun find(group: ViewGroup, type: Class<out View>): View? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (type.isInstance(child)) return child
            (child as? ViewGroup)?.let { find(it, type) }?.let { return it }
        }
        return null
    }

    /**
     * Runs the main-looper tasks that fall due within the next 100 ms of the paused clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun save(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The bitmap takes its size from the last layout pass; a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }

    private companion object {
        /** The id that the scan button view gives its fling button. */
        const val FLING_BUTTON_ID = 100003
    }
}
