/*
 * Robolectric tests that drive a barcode-count overlay inside a real activity and check what it
 * puts on screen: highlight circles coloured by barcode state, which buttons exist and where, the
 * shutter pulse, brush lookup with and without a provider, and button margins. Most tests build
 * their own activity, capture context and view, push tracked barcodes straight into the mode's
 * implementation, then idle the main looper so posted UI work has run before the view tree is
 * searched. The helpers walk that tree recursively and read a circle's fill by drawing it into a
 * recording canvas, so the assertions see what would be painted rather than internal fields.
 */
package com.belritra.datacapture.barcode

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureList
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTrackedBarcode
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightSettings
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountListener
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.sdk.extensions.of
import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.style.Brush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BarcodeCountOverlayTest {

    /**
     * Reference brushes built from the native defaults; circle colours and brush lookups are
     * compared against these, so a changed default moves both sides of each assertion together.
     */
    private val scanned = Brush.of(NativeBarcodeCountBasicOverlay.defaultBrushForTrackedBarcode())
    private val notInList = Brush.of(NativeBarcodeCountBasicOverlay.defaultBrushForTrackedBarcodeNotInList())
    private val unscanned = Brush.of(NativeBarcodeCountBasicOverlay.defaultBrushForUnscannedTrackedBarcode())

    /**
     * Runs every task already due on the main looper, letting work the views posted finish before
     * anything is looked up.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first, pre-order list of every descendant: each child comes before its own children,
     * and a non-group child adds nothing below it. For a parent holding a group A (with child C)
     * and then B, the result is A, C, B.
     */
    private fun ViewGroup.all(): List<View> = (0 until childCount).flatMap {
        val child = getChildAt(it)
        listOf(child) + ((child as? ViewGroup)?.all() ?: emptyList())
    }

    /**
     * Keeps only descendants of type T in that same pre-order, so first() is the earliest match in
     * tree order and single() fails on zero or several matches.
     */
    private inline fun <reified T : View> ViewGroup.find(): List<T> = all().filterIsInstance<T>()

    /** The fill colour each circle draws, or none. */
    private fun fill(view: BrushCircleView): Int? {
        // The canvas overrides only drawCircle and remembers the colour of the last filled circle;
        // stroke-only circles are ignored, and if no filled circle is drawn the result stays null.
        var color: Int? = null
        view.draw(object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                if (paint.style == Paint.Style.FILL) color = paint.color
            }
        })
        return color
    }

    /**
     * Three barcodes in view: one on the capture list, one off it, one with no data. A shutter tap
     * scans, the left-button and label taps clear the highlights, and the left and right buttons
     * report to the state listener.
     */
    @Test
    fun sessionBarcodesAreHighlightedByStateAndButtonTapsReachTheMode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = DataCaptureContext()
        val mode = BarcodeCount.forDataCaptureContext(context)
        val view = DataCaptureView.newInstance(activity, context)
        activity.setContentView(view)
        val overlay = BarcodeCountBasicOverlay.create(mode, view, NativeBarcodeCountBasicOverlayStyle.DOT)
        // Made visible up front so that a LabelView exists for the click later on.
        overlay.isLabelVisible = true
        val sessions = mutableListOf<InternalBarcodeCountSession>()
        // Only onScan records anything, so sessions.last() is always the session of the most
        // recent scan.
        mode.internalListeners.add(object : InternalBarcodeCountListener {
            override fun onScan(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData) {
                sessions += session
            }
            override fun onSessionUpdated(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData) = Unit
            override fun onObservationStarted(mode: BarcodeCount) = Unit
            override fun onObservationStopped(mode: BarcodeCount) = Unit
        })
        val tapped = mutableListOf<String>()
        // Taps are appended in order, so the final list also shows which button fired first.
        overlay.overlayStateListener = object : OverlayStateListener {
            override fun onExitButtonTapped(overlay: BarcodeCountBasicOverlay) { tapped += "exit" }
            override fun onListButtonTapped(overlay: BarcodeCountBasicOverlay) { tapped += "list" }
        }
        // Only the data "in-list" is on the list: barcode 1 ends up accepted, barcode 2 rejected
        // and barcode 3, whose data is null, unscanned, which is the colour order checked after
        // the scan.
        mode.setBarcodeCountCaptureList(BarcodeCountCaptureList(listOf("in-list")))
        // Positions are fractions of the view; barcode 1 sits at a quarter of the width, which the
        // centre check after the scan relies on.
        mode._impl().setBarcodesInView(listOf(
            NativeTrackedBarcode(1, "in-list", PointWithUnit(0.25f, 0.5f, MeasureUnit.FRACTION)),
            NativeTrackedBarcode(2, "other", PointWithUnit(0.75f, 0.5f, MeasureUnit.FRACTION)),
            NativeTrackedBarcode(3, null, PointWithUnit(0.5f, 0.25f, MeasureUnit.FRACTION)),
        ))
        idle()

        // The idle after the tap lets the scan's results reach the listener and the circles be
        // added before anything is counted.
        view.find<ShutterButton>().single().performClick()
        idle()
        // Two recognized barcodes: the one with null data is not counted.
        assertEquals(2, sessions.last().recognizedBarcodes().size)
        val circles = overlay.find<BrushCircleView>()
        // One circle per barcode, in the order the barcodes were given: accepted, not in list,
        // unscanned.
        assertEquals(listOf(scanned?.fillColor, notInList?.fillColor, unscanned?.fillColor), circles.map { fill(it) })
        val first = circles.first()
        // Circle centre is its left x plus half its width; on a 480 px wide view it must be 120
        // px, give or take one pixel.
        assertEquals(view.width * 0.25f, first.x + first.width / 2f, 1f)

        // Left-button and label taps together leave ids 1 and 2, the two scanned barcodes, in the
        // session's removed list and take every circle away; barcode 3 is not removed.
        view.find<LeftButtonView>().single().performClick()
        view.find<LabelView>().single().performClick()
        assertEquals(listOf(1, 2), sessions.last()._impl().removedTrackedBarcodes)
        assertEquals(0, overlay.find<BrushCircleView>().size)

        // A new scan followed by the right-button tap leaves the latest session's removed ids at 1
        // and 2.
        view.find<ShutterButton>().single().performClick()
        view.find<RightButtonView>().single().performClick()
        assertEquals(listOf(1, 2), sessions.last()._impl().removedTrackedBarcodes)
        // The left button fired first and the right second, so the left reports as the list button
        // and the right as the exit button.
        assertEquals(listOf("list", "exit"), tapped)
        // After the right-button tap the overlay holds no child views at all.
        assertEquals(0, overlay.find<View>().size)
    }

    /**
     * Flips every visibility flag at once and checks that the views follow, and that a floating
     * shutter appears as a second ShutterButton beside the fixed one, whose id is 100.
     */
    @Test
    fun flagsOnAShownOverlayReachTheViewsAndTheFloatingShutterStandsAtItsPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = DataCaptureContext()
        val view = DataCaptureView.newInstance(activity, context)
        activity.setContentView(view)
        val overlay = BarcodeCountBasicOverlay.create(
            BarcodeCount.forDataCaptureContext(context), view, NativeBarcodeCountBasicOverlayStyle.DOT,
        )
        idle()
        // The label and floating flags follow the argument while the shutter and both side buttons
        // take its opposite; idling after the batch lets the views be rebuilt before they are
        // checked.
        fun flags(on: Boolean) {
            overlay.isShutterVisible = !on
            overlay.isLabelVisible = on
            overlay.isLeftButtonVisible = !on
            overlay.isRightButtonVisible = !on
            overlay.isFloating = on
            idle()
        }
        flags(true)
        // The hidden fixed shutter stays in the tree as INVISIBLE, whereas the label and side
        // buttons are added or removed outright, giving counts 1, 0, 0.
        assertEquals(View.INVISIBLE, view.findViewById<ShutterButton>(100).visibility)
        assertEquals(listOf(1, 0, 0), listOf(view.find<LabelView>().size, view.find<LeftButtonView>().size, view.find<RightButtonView>().size))
        // By default the floating shutter stands 112dp in from the preview's right edge, 60 % down.
        val floating = view.find<ShutterButton>().single { it.id != 100 }
        // Left edge 112 px in from the right, top 56 px above the 60 % line: on a 1000 by 2000 px
        // view that is (888, 1144), within half a pixel.
        assertEquals(view.width - 112f, floating.x, 0.5f)
        assertEquals(view.height * 0.6f - 56f, floating.y, 0.5f)
        // The whole floating button must lie inside the preview.
        assertTrue(floating.x + floating.width <= view.width && floating.y + floating.height <= view.height)

        flags(false)
        // With the flags cleared the floating shutter is gone, one visible ShutterButton remains,
        // the label is removed and both side buttons return.
        assertEquals(listOf(View.VISIBLE), view.find<ShutterButton>().map { it.visibility })
        assertEquals(listOf(0, 1, 1), listOf(view.find<LabelView>().size, view.find<LeftButtonView>().size, view.find<RightButtonView>().size))
    }

    /**
     * Circles appear only while the overlay sits in a view; scans made while it is detached leave
     * the circle count where it was.
     */
    @Test
    fun anOverlayHighlightsOnlyWhileInAView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = DataCaptureContext()
        val mode = BarcodeCount.forDataCaptureContext(context)
        val overlay = BarcodeCountBasicOverlay.create(mode, null, NativeBarcodeCountBasicOverlayStyle.DOT)
        // Puts the given ids in view, all at the centre, starts a scan and returns the circle
        // count without idling, so the count is whatever the scan produced at once.
        fun scan(vararg ids: Int): Int {
            mode._impl().setBarcodesInView(ids.map { NativeTrackedBarcode(it, "$it", PointWithUnit(0.5f, 0.5f, MeasureUnit.FRACTION)) })
            mode._impl().startScan()
            return overlay.find<BrushCircleView>().size
        }
        // This scan runs before any view exists; the overlay was created without one.
        scan(1)
        val view = DataCaptureView.newInstance(activity, context)
        activity.setContentView(view)
        view.addOverlay(overlay)
        idle()
        // Added to a view and idled, the same scan now draws one circle.
        assertEquals(1, scan(1))
        view.removeOverlay(overlay)
        // Removed from the view, the overlay keeps its single circle although two barcodes are now
        // in view.
        assertEquals(1, scan(1, 2))
        view.addOverlay(overlay)
        // Added back, the next scan shows both.
        assertEquals(2, scan(1, 2))
    }

    @Test
    fun shutterPulseStopsOnDetachAndStartsAgainOnAttach() {
        ShadowChoreographer.setPaused(true) // frames follow the clock, so the endless pulse lets the looper idle
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        // The ring is the button's first child; its alpha is what the pulse changes and what the
        // checks sample.
        val button = ShutterButton(activity, 64, 96, ShutterButton.Mode.FIXED)
        val ring = button.getChildAt(0)
        // Advances the clock 300 ms in six 50 ms steps so animation frames run, then samples the
        // ring's alpha.
        fun pulse(): Float {
            repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
            return ring.alpha
        }
        parent.addView(button)
        button.setPulsing(true)
        val alpha = pulse()
        parent.removeView(button)
        assertTrue(alpha > 0f)
        // Sampled again while detached, the alpha must be exactly unchanged, showing the pulse
        // stopped rather than slowed.
        assertEquals(alpha, pulse(), 0f)
        parent.addView(button)
        // Re-attaching restarts the pulse without another setPulsing call.
        assertTrue(pulse() > 0f)
        // Leaves the button detached, which the earlier step showed stops the endless pulse.
        parent.removeView(button)
    }

    /**
     * Walks brush lookup through each state, first with the overlay's own brushes and then with a
     * provider that answers only for scanned barcodes.
     */
    @Test
    fun brushForTrackedBarcodeFollowsStateWithAndWithoutProvider() {
        // Built with no context and no view; brush lookup needs neither.
        val overlay = BarcodeCountBasicOverlay.create(
            BarcodeCount.forDataCaptureContext(null), null, NativeBarcodeCountBasicOverlayStyle.DOT,
        )
        val barcode = TrackedBarcode(NativeTrackedBarcode(7, "x", PointWithUnit(0f, 0f, MeasureUnit.PIXEL)))
        // The list state defaults to NOT_USING_LIST, which the scanned and unscanned checks rely
        // on.
        fun brush(state: TrackedBarcodeState, list: CaptureListState = CaptureListState.NOT_USING_LIST) =
            overlay.getBrushForTrackedBarcode(barcode, state, list)

        assertEquals(scanned, brush(TrackedBarcodeState.SCANNED, CaptureListState.ACCEPTED))
        assertEquals(notInList, brush(TrackedBarcodeState.SCANNED, CaptureListState.REJECTED))
        assertEquals(unscanned, brush(TrackedBarcodeState.UNSCANNED))
        // UNKNOWN never gets a brush, with or without a provider.
        assertNull(brush(TrackedBarcodeState.UNKNOWN))
        val own = Brush(1, 2, 3f)
        overlay.scannedBrush = own
        assertEquals(own, brush(TrackedBarcodeState.SCANNED))
        val filterBrush = Brush(4, 5, 6f)
        overlay.setFilterSettings(BarcodeFilterHighlightSettings(filterBrush))
        // With no provider set, filter settings alone still give FILTERED no brush; once a
        // provider is installed the same lookup returns the filter brush.
        assertNull(brush(TrackedBarcodeState.FILTERED))

        val provided = Brush(7, 8, 9f)
        // Answers only for the scanned case and only for this exact barcode; its other brush
        // methods return null and the tap callbacks do nothing.
        overlay.brushProvider = object : BrushProvider {
            override fun brushForScannedBarcode(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) =
                provided.takeIf { trackedBarcode == barcode }
            override fun brushForUnscannedBarcode(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode): Brush? = null
            override fun brushForBarcodeNotInList(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode): Brush? = null
            override fun onTrackedBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) = Unit
            override fun onUnscannedBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) = Unit
            override fun onNotInListBarcodeTapped(overlay: BarcodeCountBasicOverlay, trackedBarcode: TrackedBarcode) = Unit
            override fun onFilteredBarcodeTapped(overlay: BarcodeCountBasicOverlay, filteredBarcode: TrackedBarcode) = Unit
        }
        // The provider's brush wins over the configured scanned brush.
        assertEquals(provided, brush(TrackedBarcodeState.SCANNED))
        // The provider gives none: the configured brush is used, and with none configured there is none.
        overlay.notInListBrush = own
        // SCANNED with a REJECTED list state uses the not-in-list brush, so the list state decides
        // before the scan state does.
        assertEquals(own, brush(TrackedBarcodeState.SCANNED, CaptureListState.REJECTED))
        assertNull(brush(TrackedBarcodeState.UNSCANNED))
        assertEquals(filterBrush, brush(TrackedBarcodeState.FILTERED))
        assertNull(brush(TrackedBarcodeState.UNKNOWN))
    }

    /**
     * Uses the buttons controller on its own, with a bare container and no overlay.
     */
    @Test
    fun buttonMarginsFollowTheFloatingPositionLayout() {
        val controller = BarcodeCountButtonsController()
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        controller.attachToContainer(container)
        // Lays out a 1000 px wide screen and preview of the given heights and reads back the
        // bottom margins of the left button and the shutter.
        fun margins(screenHeight: Int, previewHeight: Int): List<Int> {
            controller.setFloatingPositionLayout(Size(1000, screenHeight), Size(1000, previewHeight), container)
            val side = (controller.leftButton!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val shutter = (controller.shutterButton!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            return listOf(side, shutter)
        }
        // mdpi: 1dp is 1px. Side buttons sit at offset - 94dp (floored at 0), the shutter at
        // offset - 98dp (floored at -22dp); equal sizes keep the 196dp offset.
        assertEquals(listOf(102, 98), margins(1800, 1800))
        // A screen 600 px taller than the preview gives an offset of 300: 206 plus 94 and 202 plus
        // 98 agree.
        assertEquals(listOf(206, 202), margins(2400, 1800))
        // A 100 px difference leaves the offset at 76 or less, so both floors apply: 0 for the
        // side buttons, -22 for the shutter.
        assertEquals(listOf(0, -22), margins(1900, 1800))
    }
}
