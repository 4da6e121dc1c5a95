/*
 * Shows a status icon for a tracked barcode and, for unscanned barcodes, a pulsing background
 * behind it. The background is added before the icon, so the icon draws on top. setState and
 * setListStatus each pick the icon drawable and the background visibility. While the view is
 * attached, a loop resets the background scale to 0.667, eases it up to 1 over one second, and
 * restarts from the end action for as long as isAnimating stays true. Detaching clears the flag so
 * the loop stops at the end of its current cycle. Clicks pass the barcode, status and list state
 * to the listener only when a barcode is set.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.internal.sdk.ui.interpolators.EaseInOutSineInterpolator

internal class ScanWarningView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : FrameLayout(context, attrs, defStyle), TrackedBarcodeView {
    private var trackedBarcode: TrackedBarcode? = null
    private lateinit var icon: ImageView
    private lateinit var warningBackground: View

    private var state: BarcodeStatus = BarcodeStatus.UNKNOWN
    private var listStatus: ListState = ListState.NOT_USING_LIST
    /**
     * Stops a second loop from starting on reattach while one is still running. Clearing it on
     * detach makes repeatAnimation end the loop.
     */
    private var isAnimating: Boolean = false

    private var clickListener: (TrackedBarcode, BarcodeStatus, ListState) -> Unit =
        { _, _, _ -> }

    init {
        isClickable = true
        isFocusable = true
        setOnClickListener { handleClick() }
        // Created first so that it sits beneath the icon added next.
        warningBackground = initWarningBackground()
        icon = initIcon()
    }

    private fun handleClick() {
        trackedBarcode?.let {
            clickListener(
                it,
                state,
                listStatus,
            )
        }
    }

    private fun initIcon() = ImageView(context).also {
        it.setImageResource(R.drawable.ic_barcode_scanned)
        it.adjustViewBounds = true
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).also { param ->
            param.gravity = Gravity.CENTER
        })
    }

    private fun initWarningBackground() =
        View(context).also {
            it.setBackgroundResource(R.drawable.ic_barcode_unscanned_background)
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).also { param ->
                param.gravity = Gravity.CENTER
            })
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts at most one pulse loop.
        if (!isAnimating) {
            startPulseAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        warningBackground.clearAnimation()
        // Any end action still pending sees this flag false and does not restart the pulse.
        isAnimating = false
    }

    private fun startPulseAnimation() {
        isAnimating = true
        // Each cycle snaps back to the smaller scale before growing, so the pulse is a jump down
        // followed by a one-second grow.
        warningBackground.scaleX = DEFAULT_SCALE
        warningBackground.scaleY = DEFAULT_SCALE
        animateWarning()
    }

    private fun updateIcon() {
        // Scanned icons depend on the list state. States other than SCANNED and UNSCANNED map to
        // 0, which leaves the icon with no image.
        val image = when (state) {
            BarcodeStatus.SCANNED -> {
                when (listStatus) {
                    ListState.ACCEPTED, ListState.NOT_USING_LIST -> R.drawable.ic_barcode_scanned
                    ListState.REJECTED -> R.drawable.ic_barcode_wrong
                }
            }
            BarcodeStatus.UNSCANNED -> R.drawable.ic_barcode_unscanned
            else -> 0
        }
        icon.setImageResource(image)
        // Only UNSCANNED shows the background. The pulse loop keeps running while the background
        // is GONE.
        warningBackground.visibility = when (state) {
            BarcodeStatus.UNSCANNED -> VISIBLE
            else -> GONE
        }
    }

    override fun setTrackedBarcode(trackedBarcode: TrackedBarcode?) {
        this.trackedBarcode = trackedBarcode
    }

    /**
     * Called when the barcode state should be changed
     */
    override fun setState(value: BarcodeStatus) {
        state = value
        updateIcon()
    }

    /**
     * Called when barcode list state should be applied
     */
    override fun setListStatus(value: ListState) {
        listStatus = value
        updateIcon()
    }

    override fun setClickListener(
        listener: (trackedBarcode: TrackedBarcode, status: BarcodeStatus, listState: ListState) -> Unit,
    ) {
        clickListener = listener
    }

    private fun animateWarning() {
        warningBackground.animate()
            .setInterpolator(EaseInOutSineInterpolator())
            .setDuration(ANIMATION_DURATION)
            .scaleX(EXPANDED_SCALE)
            .scaleY(EXPANDED_SCALE)
            .withEndAction {
                // Runs at the end of every one-second cycle to chain the next one.
                repeatAnimation()
            }
            .start()
    }

    private fun repeatAnimation() {
        if (isAnimating) {
            startPulseAnimation()
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 1000L
        /**
         * The pulse grows from two thirds of the view's size up to full size.
         */
        private const val EXPANDED_SCALE = 1f
        private const val DEFAULT_SCALE = 0.667f
    }
}
