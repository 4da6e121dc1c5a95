/*
 * A clickable FrameLayout that shows a round shutter image of diameterDp over a ring of sizeDp
 * that pulses while the pulsing flag is set. In the loop, startPulse grows the ring from nothing
 * to full size while fading it in to 0.92 over 500 ms. It then fades the ring out and starts
 * again, and each stage checks the flag first. The flag survives detaching, so attaching again
 * resumes the loop. In FLOATING mode a drag touch listener built from floatingPosition is set only
 * while the view is attached.
 */
package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.belritra.datacapture.core.internal.sdk.ui.interpolators.EaseInOutSineInterpolator
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

@SuppressLint("ViewConstructor")
class ShutterButton(
    context: Context,
    diameterDp: Int,
    sizeDp: Int,
    private val mode: Mode,
    private val floatingPosition: FloatingPosition? = null
) : FrameLayout(context) {
    /**
     * Converted once here; the controller passes 80 and 140 dp for the fixed shutter and 56 and
     * 112 dp for the floating one.
     */
    private val sizePx = sizeDp.pxFromDp()

    private val diameterPx = diameterDp.pxFromDp()

    private lateinit var pulsingView: View
    private lateinit var shutterImage: ImageView

    private var pulsing = false

    init {
        isClickable = true
        isFocusable = true
        contentDescription = resources.getString(R.string.button_shutter_contentDescription)

        // The ring is added before the image, so the image draws on top of it; both are centered.
        createPulsingView()
        createShutterImage()
        setupAttachListener()
    }

    enum class Mode {
        FIXED,

        FLOATING
    }

    private fun createPulsingView(): View {
        return View(context).apply {
            setBackgroundResource(R.drawable.button_shutter_pulsing_ring)
            visibility = View.GONE
            pulsingView = this
            addView(
                this,
                LayoutParams(
                    sizePx,
                    sizePx
                ).apply { gravity = Gravity.CENTER }
            )
        }
    }

    private fun createShutterImage() {
        ImageView(context).apply {
            setImageResource(R.drawable.button_shutter)
            adjustViewBounds = true
            shutterImage = this
        }
        addView(
            shutterImage,
            LayoutParams(diameterPx, diameterPx).apply {
                gravity = Gravity.CENTER
            }
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pulsing) startPulse()
    }

    /**
     * Detaching hides the ring and stops its animation, and leaves the pulsing flag as it is.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hidePulsingView()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        isClickable = enabled
        isFocusable = enabled
        // The disabled state halves the image's opacity; the ring is left unchanged.
        shutterImage.alpha = if (enabled) 1.0f else 0.5f
    }

    /**
     * While detached only the flag changes; onAttachedToWindow starts the pulse later if it is
     * still set.
     */
    fun setPulsing(pulsing: Boolean) {
        if (pulsing) {
            this.pulsing = true
            if (isAttachedToWindow) startPulse()
        } else {
            this.pulsing = false
            if (isAttachedToWindow) hidePulsingView()
        }
    }

    private fun setupAttachListener() {
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                // A FLOATING shutter built without a position gets no touch listener.
                if (mode == Mode.FLOATING) {
                    floatingPosition?.let {
                        v?.setOnTouchListener(DraggableTouchListener(it))
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View?) {
                if (mode == Mode.FLOATING) {
                    // Clearing the listener on detach means a later attach installs a fresh one.
                    v?.setOnTouchListener(null)
                }
            }
        })
    }

    private fun animateAlphaThen(action: () -> Unit) {
        pulsingView.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(ANIMATION_LENGTH_MS)
            .alpha(FINAL_OPACITY)
            .withEndAction { action() }
            .start()
    }

    /**
     * Cancelling the animator stops the current stage; the pulsing flag is not changed here.
     */
    private fun hidePulsingView() {
        pulsingView.visibility = View.GONE
        pulsingView.clearAnimation()
        pulsingView.animate().cancel()
    }

    private fun animateFadeOutAndRestart() {
        // This check lets setPulsing(false) end the loop after the current stage.
        if (!pulsing) return
        pulsingView.animate()
            .setInterpolator(LinearInterpolator())
            .alpha(0f)
            .withEndAction { startPulse() }
            .start()
    }

    private fun startPulse() {
        // Alpha and scale are reset to 0 so every cycle starts from an invisible, point-sized
        // ring.
        if (!pulsing) return
        pulsingView.visibility = View.VISIBLE
        pulsingView.alpha = 0f
        pulsingView.scaleX = 0f
        pulsingView.scaleY = 0f

        // The scale animation has no end action; the alpha stage started next is what keeps the
        // loop going.
        pulsingView.animate()
            .setInterpolator(EaseInOutSineInterpolator())
            .setDuration(ANIMATION_LENGTH_MS)
            .scaleX(1F)
            .scaleY(1F)
            .start()
        animateAlphaThen { this@ShutterButton.animateFadeOutAndRestart() }
    }

    companion object {
        private const val FINAL_OPACITY = 0.92f
        private const val ANIMATION_LENGTH_MS = 500L
    }
}
