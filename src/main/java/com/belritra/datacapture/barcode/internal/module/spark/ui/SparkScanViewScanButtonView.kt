/*
 * Builds the SparkScan control strip and switches it between two layouts: a compact, draggable
 * scan button (updateScanButton) and an expanded row (updateViewState) that holds torch, hand-mode
 * and capture-mode buttons beside a fling area containing the scan button. Each rebuild removes
 * all children and drops the other layout's references first, so only one layout is on screen at a
 * time. Every click and gesture goes to a single ButtonListener, which is read when the event
 * fires and is dropped on detach. Both layouts take their vertical position from the shared
 * DragTouchListener's currentY, so a rebuild keeps the dragged height. setTorchState,
 * setCaptureModeIcon and updateTorchVisibility change only the buttons created by the most recent
 * expanded build.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.belritra.datacapture.barcode.DragEvent
import com.belritra.datacapture.barcode.DragTouchListener
import com.belritra.datacapture.barcode.FlingGestureListener
import com.belritra.datacapture.barcode.GestureTouchListener
import com.belritra.datacapture.barcode.PresenterState
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.StateUtils
import com.belritra.datacapture.barcode.ViewMetrics
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewSettings
import com.belritra.datacapture.core.source.TorchState
import android.graphics.drawable.GradientDrawable

/**
 * Given to the trigger-buttons view so the fling layout can position itself with END_OF or
 * START_OF that view.
 */
private const val TRIGGER_LAYOUT_ID = 100002

/**
 * Given to the fling button so the inflated scan button can sit beside it through END_OF or
 * START_OF rules.
 */
private const val FLING_BUTTON_ID = 100003

/**
 * The lint check is suppressed because the constructor takes extra collaborators instead of the
 * standard view constructor signatures.
 */
@SuppressLint("ViewConstructor")
internal class SparkScanViewScanButtonView(
    context: Context,
    private val scanButtonTouchListener: DragTouchListener,
    private val settings: SparkScanViewSettings,
    private val cameraManager: SparkScanViewCameraManager
) : RelativeLayout(context) {

    /**
     * Receives every user action from both layouts: plain taps on individual buttons, and
     * DragEvents from dragging the compact button or flinging in the expanded row.
     */
    interface ButtonListener {
        fun onScanButtonClick()
        fun onScanGesture(event: DragEvent)
        fun onTorchClick()
        fun onHandModeClick()
        fun onFlingClick()
        fun onFlingGesture(event: DragEvent)
        fun onCaptureModeClick()
    }

    /**
     * Root of the compact layout, or null while the expanded layout is shown.
     */
    private var scanButtonLayout: RelativeLayout? = null
    /**
     * Root of the expanded layout, or null after clearTriggerViews.
     */
    private var triggerLayout: RelativeLayout? = null
    private var flingLayout: RelativeLayout? = null
    /**
     * Set by the latest createTriggerButtonsView and used by setTorchState and
     * updateTorchVisibility.
     */
    private var torchButton: ImageButton? = null
    private var captureModeButton: ImageButton? = null

    private var listener: ButtonListener? = null

    /**
     * Every handler calls listener?. when the event fires, so a new listener also applies to views
     * that already exist, and null turns all callbacks into no-ops.
     */
    fun setListener(listener: ButtonListener?) {
        this.listener = listener
    }

    /**
     * Fills the container and is placed below the sibling whose id is 100001, with the configured
     * top margin.
     */
    fun attachTo(container: ViewGroup) {
        val layoutParams = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.BELOW, 100001)
            topMargin = ViewMetrics.spark_scan_controls_margin_top
        }
        container.addView(this, layoutParams)
    }

    /**
     * The listener is cleared before the views are torn down, so no callback can reach it during
     * detach.
     */
    override fun onDetachedFromWindow() {
        listener = null
        clearTriggerViews()
        clearScanButton()
        removeAllViews()
        super.onDetachedFromWindow()
    }

    /**
     * Rebuilds the expanded layout from scratch. Call it again whenever the state, hand mode,
     * capture mode or torch state changes.
     */
    fun updateViewState(
        viewState: PresenterState,
        handMode: SparkScanViewHandMode,
        captureMode: SparkScanViewCaptureMode,
        torchState: TorchState
    ) {
        // Only the compact button is cleared here. triggerLayout is replaced outright a few lines
        // below.
        clearScanButton()
        removeAllViews()
        val triggerButtons = createTriggerButtonsView(torchState, handMode, captureMode)

        triggerLayout = RelativeLayout(context).apply {
            // Flings anywhere on the row's empty area are turned into DragEvents and sent to
            // onFlingGesture.
            val detector = FlingGestureListener(context) { event ->
                listener?.onFlingGesture(event)
            }
            setOnTouchListener(GestureTouchListener().apply {
                        setGestureDetector(GestureDetector(getContext(), detector))
            })
        }

        // The row spans the full width and takes the scan button's height. Both children below use
        // that same height.
        addView(triggerLayout!!, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewMetrics.spark_scan_scan_button_height))

        val flingLayout = createFlingLayout(viewState, handMode)
        this.flingLayout = flingLayout

        // The trigger buttons go on the side away from the hand: LEFT puts them at the end, RIGHT
        // at the start.
        triggerLayout?.addView(
            triggerButtons,
            createLayoutParams(
                ViewMetrics.spark_scan_trigger_buttons_layout_width,
                ViewMetrics.spark_scan_scan_button_height
            ).apply {
                marginStart = ViewMetrics.spark_scan_trigger_buttons_layout_margin
                marginEnd = ViewMetrics.spark_scan_trigger_buttons_layout_margin
                when(handMode){
                    SparkScanViewHandMode.LEFT -> addRule(RelativeLayout.ALIGN_PARENT_END)
                    SparkScanViewHandMode.RIGHT -> addRule(RelativeLayout.ALIGN_PARENT_START)
                }
            }
        )
        // The fling area takes the remaining width next to the triggers, after them for RIGHT and
        // before them for LEFT. This relies on TRIGGER_LAYOUT_ID being set on the triggers view.
        triggerLayout?.addView(
            flingLayout,
            createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewMetrics.spark_scan_scan_button_height).apply {
                when(handMode) {
                    SparkScanViewHandMode.RIGHT -> addRule(RelativeLayout.END_OF, TRIGGER_LAYOUT_ID)
                    SparkScanViewHandMode.LEFT -> addRule(RelativeLayout.START_OF, TRIGGER_LAYOUT_ID)
                }
            }
        )
        // A zero-duration animation moves the row straight to the drag listener's current y, so
        // the rebuilt row appears where the button was left.
        triggerLayout?.animate()?.y(scanButtonTouchListener.currentY)?.setDuration(0)?.start()
    }

    /**
     * Background, fling button and scan button are mirrored by hand mode, so the fling button
     * always sits on the side nearest the trigger buttons.
     */
    private fun createFlingLayout(viewState: PresenterState, handMode: SparkScanViewHandMode): RelativeLayout {
        val flingEdgeLayout = RelativeLayout(context).apply {
            setBackgroundResource(getScanButtonBackground(handMode))
        }

        val flingButton = ImageView(context).apply {
            setBackgroundResource(android.R.color.transparent)
            setImageResource(R.drawable.ic_spark_scan_fling_button)
            isClickable = true
            isFocusable = true
        }

        flingEdgeLayout.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // LEFT mode uses the right-hand margins swapped between start and end, which keeps the
        // spacing mirrored.
        flingButton.layoutParams = createLayoutParams(ViewMetrics.spark_scan_fling_button_width, ViewMetrics.spark_scan_fling_button_height).apply {
            when(handMode){
                SparkScanViewHandMode.RIGHT -> {
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    marginStart = ViewMetrics.spark_scan_fling_button_left_margin_right_hand_mode
                    marginEnd = ViewMetrics.spark_scan_fling_button_right_margin_right_hand_mode
                }
                SparkScanViewHandMode.LEFT -> {
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    marginStart = ViewMetrics.spark_scan_fling_button_right_margin_right_hand_mode
                    marginEnd = ViewMetrics.spark_scan_fling_button_left_margin_right_hand_mode
                }
            }
        }

        flingButton.id = FLING_BUTTON_ID
        // A tap on the fling button calls onFlingClick. Flings in this area are caught by the
        // row's gesture listener instead.
        flingButton.setOnClickListener { listener?.onFlingClick() }

        flingEdgeLayout.addView(flingButton)
        // The scan button is added after the fling button and positioned against FLING_BUTTON_ID.
        // The tint is applied once both children are in place.
        flingEdgeLayout.addView(createScanButton(viewState, handMode))
        applyCaptureButtonBackground(flingEdgeLayout)

        return flingEdgeLayout
    }

    /**
     * Inflates the expanded scan button with no parent, so its layout params must be set here. It
     * fills the space beside the fling button.
     */
    private fun createScanButton(viewState: PresenterState, handMode: SparkScanViewHandMode): View {
        val inflater = LayoutInflater.from(context)
        val scanButtonReference = inflater.inflate(R.layout.spark_scan_view_button_expanded, null)

        scanButtonReference.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            when(handMode) {
                SparkScanViewHandMode.RIGHT -> addRule(RelativeLayout.END_OF, FLING_BUTTON_ID)
                SparkScanViewHandMode.LEFT -> addRule(RelativeLayout.START_OF, FLING_BUTTON_ID)
            }
        }

        // Shows the stop icon whenever StateUtils reports the state as capturing, and the scan
        // icon otherwise.
        scanButtonReference.findViewById<ImageButton>(R.id.spark_capture_scan_button_icon)?.apply {
            setImageResource(
                if (StateUtils.isCapturing(viewState)) {
                    R.drawable.ic_stop_scanning
                } else {
                    R.drawable.ic_spark_scan_view_button
                }
            )
        }

        scanButtonReference.findViewById<TextView>(R.id.spark_capture_scan_button_text)?.apply {
            // A caption from the settings is used when set, otherwise the default string resource.
            // Any state other than PAUSED, CAPTURING or RESUMED gets empty text.
            val text = when (viewState) {
                PresenterState.PAUSED -> settings.startCapturingText ?: resources.getText(R.string.spark_scan_start_scanning)
                PresenterState.CAPTURING -> settings.stopCapturingText ?: resources.getText(R.string.spark_scan_stop_scanning)
                PresenterState.RESUMED -> settings.resumeCapturingText ?: resources.getText(R.string.spark_scan_resume_scanning)
                else -> ""
            }
            setText(text)
        }

        scanButtonReference.setOnClickListener {
            listener?.onScanButtonClick()
        }

        scanButtonReference.setOnTouchListener(GestureTouchListener())

        return scanButtonReference
    }

    /**
     * Inflates the trigger row and wires its three buttons. Each one is looked up with ?., so a
     * button missing from the layout is skipped without error.
     */
    private fun createTriggerButtonsView(
        torchState: TorchState,
        handMode: SparkScanViewHandMode,
        captureMode: SparkScanViewCaptureMode
    ): View {
        val layout = LayoutInflater.from(context).inflate(R.layout.spark_scan_view_button_triggers_layout, null).apply {
            id = TRIGGER_LAYOUT_ID
        }

        // Only the torch and capture-mode buttons are kept in fields. The hand-mode button is
        // configured once here and never updated in place.
        torchButton = layout.findViewById<ImageButton>(R.id.spark_capture_trigger_flash_button)?.apply {
            setOnClickListener { listener?.onTorchClick() }
            setImageResource(
                if(torchState == TorchState.ON) {
                    R.drawable.ic_flash_on
                } else {
                    R.drawable.ic_flash_off
                }
            )
            visibility = getTorchVisibility()
            applyCaptureButtonBackground(this)
        }

        layout.findViewById<ImageButton>(R.id.spark_capture_trigger_hand_mode_button)?.apply {
            setOnClickListener { listener?.onHandModeClick() }
            setImageResource(
                if (handMode == SparkScanViewHandMode.RIGHT) {
                    R.drawable.ic_left_hand_mode
                } else {
                    R.drawable.ic_right_hand_mode
                }
            )

            // GONE rather than INVISIBLE, so a hidden button frees its space in the row.
            visibility = if (settings.handModeButtonVisible) { View.VISIBLE } else { View.GONE }
            applyCaptureButtonBackground(this)
        }

        val captureModeButton = layout.findViewById<ImageButton>(R.id.spark_capture_trigger_continuous_mode_button)
        this.captureModeButton = captureModeButton

        captureModeButton?.apply {
            setOnClickListener { listener?.onCaptureModeClick() }
            setImageResource(getCaptureModeIcon(captureMode))
            visibility = if (settings.captureModeButtonVisible) { View.VISIBLE } else { View.GONE }
            applyCaptureButtonBackground(this)
        }

        return layout
    }

    /**
     * Every state other than ON, including unknown ones, shows the off icon. This does nothing
     * when the expanded layout has not been built.
     */
    fun setTorchState(newTorchState: TorchState) {
        this.torchButton?.setImageResource(
            when (newTorchState) {
                TorchState.ON -> {
                    R.drawable.ic_flash_on
                }
                else -> {
                    R.drawable.ic_flash_off
                }
            }
        )
    }

    fun setCaptureModeIcon(captureMode: SparkScanViewCaptureMode) {
        this.captureModeButton?.setImageResource(getCaptureModeIcon(captureMode))
    }

    /**
     * Re-evaluates settings and camera state, for use when torch availability changes without a
     * rebuild.
     */
    fun updateTorchVisibility() {
        torchButton?.visibility = getTorchVisibility()
    }

    /**
     * Rebuilds the compact layout. Both clears run before removeAllViews so the expanded layout's
     * references do not outlive its views.
     */
    fun updateScanButton(viewState: PresenterState, handMode: SparkScanViewHandMode) {
        clearTriggerViews()
        removeAllViews()

        scanButtonLayout = RelativeLayout(context).apply {
            setBackgroundResource(getScanButtonBackground(handMode))

            // When a drag ends, a Click event is treated as a tap and sent to onScanButtonClick.
            // Every other DragEvent goes to onScanGesture.
            scanButtonTouchListener.setOnDragEnd { gesture ->
                if (gesture == DragEvent.Click) {
                    listener?.onScanButtonClick()
                } else {
                    listener?.onScanGesture(gesture)
                }
            }
            setOnTouchListener(scanButtonTouchListener)
            applyCaptureButtonBackground(this)
        }

        // Unlike the trigger buttons, the compact button sits on the same side as the hand: start
        // for LEFT, end for RIGHT.
        addView(scanButtonLayout, createLayoutParams(ViewMetrics.spark_scan_scan_button_width, ViewMetrics.spark_scan_scan_button_height).apply {
            if (handMode == SparkScanViewHandMode.LEFT) {
                addRule(RelativeLayout.ALIGN_PARENT_START)
            } else {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        })

        ImageView(context).apply {
            setImageResource(
                if (StateUtils.isCapturing(viewState)) {
                    R.drawable.ic_stop_scanning
                } else {
                    R.drawable.ic_spark_scan_view_button
                }
            )
        }.also {
            // The two handles are added before the centred icon, one pinned to the top edge and
            // one to the bottom.
            addHandle(isTopHandle = true)
            addHandle(isTopHandle = false)
            scanButtonLayout?.addView(it, createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            })
        }

        // Same zero-duration jump as in updateViewState, so the compact button keeps its dragged
        // height.
        scanButtonLayout?.animate()?.y(scanButtonTouchListener.currentY)?.setDuration(0)?.start()
    }

    /**
     * Both handles share one gap value, applied as the top margin for the top handle and as the
     * bottom margin for the bottom one. The other margin is zero.
     */
    private fun addHandle(isTopHandle: Boolean) {
        val handle = ImageView(context).apply {
            setImageResource(R.drawable.ic_handle)
        }
        scanButtonLayout?.addView(handle, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = if (isTopHandle) {
                ViewMetrics.spark_scan_scan_button_handle_gaps_height
            } else {
                0
            }
            bottomMargin = if (isTopHandle) {
                0
            } else {
                ViewMetrics.spark_scan_scan_button_handle_gaps_height
            }
            addRule(CENTER_HORIZONTAL)
            if (isTopHandle) {
                addRule(ALIGN_PARENT_TOP)
            } else {
                addRule(ALIGN_PARENT_BOTTOM)
            }
        })
    }

    /**
     * Removes the fling area's click listener and empties the expanded row so its child views lose
     * their handlers.
     */
    private fun clearTriggerViews() {
        flingLayout?.setOnClickListener(null)
        flingLayout = null
        triggerLayout?.removeAllViews()
        triggerLayout = null
    }

    private fun clearScanButton() {
        scanButtonLayout?.setOnClickListener(null)
        scanButtonLayout?.removeAllViews()
        scanButtonLayout = null
    }

    /**
     * Returns the background drawable that matches the hand mode.
     */
    @DrawableRes
    private fun getScanButtonBackground(handMode: SparkScanViewHandMode): Int {
        return when (handMode) {
            SparkScanViewHandMode.RIGHT -> R.drawable.spark_scan_view_button_background_right
            SparkScanViewHandMode.LEFT -> R.drawable.spark_scan_view_button_background_left
        }
    }

    @DrawableRes
    private fun getCaptureModeIcon(captureMode: SparkScanViewCaptureMode): Int =
        when (captureMode) {
            SparkScanViewCaptureMode.SINGLE -> R.drawable.ic_single_capture_mode
            SparkScanViewCaptureMode.CONTINUOUS -> R.drawable.ic_continuous_capture_mode
        }

    /**
     * The torch shows only when the setting allows it and either the camera reports a torch or no
     * camera is selected yet. For example, with the setting on and currentCamera() returning null,
     * the button stays VISIBLE.
     */
    private fun getTorchVisibility(): Int {
        return if (settings.torchButtonVisible && (cameraManager.hasTorch() || cameraManager.currentCamera() == null)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun createLayoutParams(width: Int, height: Int): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(width, height)

    /**
     * Tints only when a color is configured and the view's background is a GradientDrawable. Any
     * other background type is left unchanged.
     */
    private fun applyCaptureButtonBackground(view: View) {
        settings.captureButtonBackgroundColor?.let { color ->
            (view.background as? GradientDrawable)?.let { drawable ->
                drawable.setColor(ColorStateList.valueOf(color))
            }
        }
    }
}
