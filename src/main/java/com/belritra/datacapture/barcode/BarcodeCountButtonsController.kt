/*
 * Builds, places and removes the barcode-count buttons (left, shutter, right, label and a floating
 * shutter) inside two RelativeLayout groups that attachToContainer adds over a container, and
 * forwards their clicks to one Listener. Visibility flags, texts and layout inputs are stored on
 * the controller. applyState reconciles the views with them, building missing views and dropping
 * hidden ones. Bottom margins and the floating position are computed only when a view is built, so
 * layout changes go through removeViews followed by applyState. Text, count and animation updates
 * are posted to the groups rather than applied directly.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

internal class BarcodeCountButtonsController {

    /**
     * Each reference is null until applyState builds the view, and again after removeViews or a
     * hide, so callers reach it through ?.
     */
    var shutterButton: ShutterButton? = null
        private set

    internal var label: LabelView? = null
        private set

    internal var rightButton: RightButtonView? = null
        private set

    internal var leftButton: LeftButtonView? = null
        private set

    /**
     * Exists only while isFloating is set and lives in floatingGroup, next to the fixed shutter,
     * which is never removed for it.
     */
    var floatingShutter: ShutterButton? = null
        private set
    /**
     * Kept so a label or right button built later, after a hide or a rebuild, starts with the last
     * text set.
     */
    private var labelText: String? = null
    private var rightButtonText: String? = null

    /**
     * Computed by applyState from previewSize and handed to the floating shutter when it is built;
     * stays null until the floating group has a context.
     */
    private var floatingPosition: FloatingPosition? = null
    private val fixedGroup = ViewGroupHolder()
    private val floatingGroup = ViewGroupHolder()

    private var listener: Listener? = null

    interface Listener {

        fun onShutterClick()

        fun onLeftButtonClick()

        fun onRightButtonClick()

        fun onLabelClick()
    }

    /** A flag set on shown buttons reaches them on the next pass of the main looper. */
    private fun stateFlag(initial: Boolean) =
        Delegates.observable(initial) { _, _, _ -> fixedGroup.post { applyState() } }

    /**
     * The left, right and label flags add or drop their views, the shutter flag only toggles
     * visibility, and isFloating adds or drops the floating shutter.
     */
    var isLeftButtonVisible: Boolean by stateFlag(true)

    var isShutterVisible: Boolean by stateFlag(true)

    var isRightButtonVisible: Boolean by stateFlag(true)

    var isLabelVisible: Boolean by stateFlag(false)

    var isFloating: Boolean by stateFlag(false)

    private var previewSize: Size? = null

    /**
     * Reference in px for every bottom margin: 196 dp until setFloatingPositionLayout replaces it.
     */
    private var offsetY = 196.pxFromDp()

    /**
     * Drops only the reference; removing the view from its group is left to the caller.
     */
    fun clearLabel() {
        label = null
    }

    fun clearRightButton() {
        rightButton = null
    }

    fun clearLeftButton() {
        leftButton = null
    }

    /**
     * Shown views are built only if missing; hidden left, right and label views are removed and
     * forgotten, so showing them again builds fresh ones.
     */
    internal fun applyState() {
        if (isLeftButtonVisible) {
            fixedGroup.addIfNeeded(leftButton) { createLeftButton(it) }
        } else {
            fixedGroup.removeIfPresent(leftButton) { clearLeftButton() }
        }
        // The shutter is always kept and only made invisible, so it keeps its layout slot and the
        // label, placed above id 100, stays where it is.
        fixedGroup.addIfNeeded(shutterButton) { createShutterButton(it) }
        shutterButton?.visibility = if (isShutterVisible) View.VISIBLE else View.INVISIBLE

        if (isRightButtonVisible) {
            fixedGroup.addIfNeeded(rightButton) { createRightButton(it) }
        } else {
            fixedGroup.removeIfPresent(rightButton) { clearRightButton() }
        }
        if (isLabelVisible) {
            fixedGroup.addIfNeeded(label) { createLabel(it) }
        } else {
            fixedGroup.removeIfPresent(label) { clearLabel() }
        }

        // The position is recomputed only when the floating group has a context; otherwise the
        // previous position, or null, is used.
        if (isFloating) {
            val context = floatingGroup.group()?.context
            context?.let {
                // this is an approximation to a position 60% down the preview
                val xpos = previewSize?.width?.minus(112.pxFromDp()) ?: 0
                val ypos = previewSize?.let { size -> (size.height * 0.6) - (112.pxFromDp() / 2) }
                    ?: 0.0
                floatingPosition = FloatingPosition(
                    it,
                    xpos.toFloat(),
                    ypos.toFloat()
                )
            }
            floatingGroup.addIfNeeded(floatingShutter) { createFloatingShutter(it) }
            // A shutter that already exists is moved to the new position; a new one also receives
            // it through its constructor.
            floatingShutter?.let {
                floatingPosition?.let { pos ->
                    it.x = pos.x
                    it.y = pos.y
                }
            }
        } else {
            floatingGroup.removeIfPresent(floatingShutter) { floatingShutter = null }
        }
    }

    /**
     * Invokes the right-button callback directly, as if the button were tapped, even when no right
     * button is shown.
     */
    fun triggerRightClick() {
        listener?.onRightButtonClick()
    }

    /**
     * Descriptions, like the hints below, are not stored: only the current view gets them, and a
     * rebuilt view does not.
     */
    internal fun setLabelDescription(description: String) {
        label?.contentDescription = description
    }

    /**
     * The visible label is updated by a posted task, while labelText is kept for a label that
     * createLabel builds later.
     */
    internal fun setLabelText(text: String) {
        fixedGroup.post(SetLabelTextTask(this, text) {})
        labelText = text
    }

    internal fun setRightButtonDescription(description: String) {
        rightButton?.contentDescription = description
    }

    internal fun setRightButtonText(text: String) {
        fixedGroup.post(SetRightButtonTextRunnable(this, text) {})
        rightButtonText = text
    }

    internal fun setFloatingShutterDescription(description: String) {
        floatingShutter?.contentDescription = description
    }

    internal fun setLeftButtonDescription(description: String) {
        leftButton?.contentDescription = description
    }

    internal fun setShutterButtonDescription(description: String) {
        shutterButton?.contentDescription = description
    }

    /**
     * Sits at the bottom left, 82x62 dp, 25 dp from the start edge; its bottom margin is computed
     * once here, so a new offsetY needs a rebuild.
     */
    private fun createLeftButton(ctx: Context): LeftButtonView {
        return LeftButtonView(ctx).apply {
            layoutParams = RelativeLayout.LayoutParams(82.pxFromDp(), 62.pxFromDp()).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                marginStart = (25.pxFromDp())
                bottomMargin = computeButtonBottomMargin()
            }
            setOnClickListener {
                listener?.onLeftButtonClick()
            }
            leftButton = this
        }
    }

    private fun createShutterButton(ctx: Context): ShutterButton {
        return ShutterButton(
            ctx,
            80,
            140, ShutterButton.Mode.FIXED
        ).apply {
            layoutParams = RelativeLayout.LayoutParams(
                140.pxFromDp(),
                140.pxFromDp()
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // At 2 px per dp, diff = (280 - 80) / 2 = 100, so with the default offsetY of 392
                // px the margin is 392 - 136 - 100 = 156; any result below -22 dp (-44 px) is
                // clamped to -44.
                val diff =
                    (140.pxFromDp() - 80) / 2
                val buttonY = offsetY - (12.pxFromDp() + 56.pxFromDp()) - diff
                bottomMargin =
                    if (buttonY < ((-22).pxFromDp())) ((-22).pxFromDp()) else buttonY
            }
            // The label's ABOVE rule refers to this id, so both must change together.
            id = 100
            setOnClickListener {
                listener?.onShutterClick()
            }
        }.also {
            shutterButton = it
        }
    }

    /**
     * Buttons are removed and forgotten only through an attached group; with no group attached the
     * references stay as they are.
     */
    fun removeViews(ignored: ViewGroup) {
        fixedGroup.group()?.apply {
            removeView(leftButton)
            removeView(shutterButton)
            removeView(rightButton)
            removeView(label)
            leftButton = null
            shutterButton = null
            rightButton = null
            label = null
        }

        floatingGroup.group()?.apply {
            removeView(floatingShutter)
            floatingShutter = null
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    internal fun attachFloatingGroup(group: ViewGroup) {
        floatingGroup.attach(group)
    }

    internal fun attachFixedGroup(group: ViewGroup) {
        fixedGroup.attach(group)
    }

    /**
     * Built at 112 dp with a 56 dp image; it receives floatingPosition as it is at this moment,
     * and ShutterButton sets up dragging only when that is non-null.
     */
    private fun createFloatingShutter(ctx: Context): ShutterButton {
        return ShutterButton(
            ctx,
            56,
            112, ShutterButton.Mode.FLOATING, floatingPosition
        ).apply {
            layoutParams = RelativeLayout.LayoutParams(
                112.pxFromDp(),
                112.pxFromDp()
            )
            setOnClickListener {
                listener?.onShutterClick()
            }
        }.also {
            floatingShutter = it
        }
    }

    private fun createRightButton(ctx: Context): RightButtonView {
        return RightButtonView(ctx).apply {
            layoutParams = RelativeLayout.LayoutParams(82.pxFromDp(), 62.pxFromDp()).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                marginEnd = (25.pxFromDp())
                bottomMargin = computeButtonBottomMargin()
            }
            setOnClickListener {
                listener?.onRightButtonClick()
            }
            // Applies the stored text, which is null if setRightButtonText was never called.
            setText(rightButtonText)
            rightButton = this
        }
    }

    private fun createLabel(ctx: Context): LabelView {
        return LabelView(ctx).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                // 100 is the fixed shutter's id, so the label sits 7 dp above the shutter.
                addRule(RelativeLayout.ABOVE, 100)
                bottomMargin = (7.pxFromDp())
            }
            setOnClickListener {
                listener?.onLabelClick()
            }
            labelText?.let { setText(it) }
            label = this
        }
    }

    /**
     * At 2 px per dp with offsetY 200 px: 200 + 40 - 124 - 24 - 80 = 12 px; any result at or below
     * 0 becomes 0, so the side buttons rest on the bottom edge at most.
     */
    private fun computeButtonBottomMargin(): Int {
        val buttonY =
            offsetY + 20.pxFromDp() - 62.pxFromDp() - 12.pxFromDp() - (80.pxFromDp() / 2)
        return if (buttonY <= 0) 0 else buttonY
    }

    fun setFloatingPositionLayout(
        screenSize: Size,
        previewSize: Size,
        container: ViewGroup
    ) {
        this.previewSize = previewSize
        // 196 dp when the preview fills the screen, else half the unused height: a 2400 px screen
        // with a 2000 px preview gives 200 px.
        this.offsetY =
            if (screenSize == previewSize) 196.pxFromDp() else (screenSize.height - previewSize.height) / 2
        // Views are dropped and rebuilt so the new margins and floating position take effect.
        removeViews(container)
        applyState()
    }

    private var overlayRef: WeakReference<BarcodeCountBasicOverlay>? = null

    /**
     * The controller is shared by all overlays: a new owner takes the buttons out of the previous
     * owner's container, and its attach places them in its own.
     */
    internal fun setOverlay(overlay: BarcodeCountBasicOverlay) {
        // A repeated call from the same overlay keeps everything; the weak reference does not keep
        // a replaced overlay alive.
        if (overlayRef?.get() === overlay) return
        overlayRef = WeakReference(overlay)
        // Buttons are removed before the holders are detached, because removeViews only acts
        // through an attached group.
        fixedGroup.group()?.let { removeViews(it) }
        fixedGroup.detach()
        floatingGroup.detach()
    }

    internal fun refresh() = applyState()

    /**
     * Places a fixed and a floating group over the whole container and builds the buttons in them.
     * A null container places nothing; the current container keeps its groups.
     */
    internal fun attachToContainer(container: ViewGroup?) {
        if (container == null) return
        // Groups are rebuilt only when the fixed group is not already a child of this container,
        // so repeated calls for the same container only reapply state.
        if (fixedGroup.group()?.parent !== container) {
            fixedGroup.group()?.let { removeViews(it) }
            fixedGroup.detach()
            floatingGroup.detach()
            // The floating group is added after the fixed one, so it draws on top of it.
            listOf(fixedGroup, floatingGroup).forEach { holder ->
                val group = RelativeLayout(container.context).apply { clipChildren = false }
                container.addView(group, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                holder.attach(group)
            }
        }
        applyState()
    }

    internal fun cleanupContainer(container: ViewGroup) {
        // A container that does not hold the fixed group is ignored, so a stale cleanup does not
        // remove buttons now shown elsewhere.
        if (fixedGroup.group()?.parent !== container) return
        removeViews(container)
        fixedGroup.detach()
        floatingGroup.detach()
    }

    internal fun setShutterDescription(description: String) {
        setShutterButtonDescription(description)
        setFloatingShutterDescription(description)
    }

    /** Hints are the buttons' tooltips. */
    internal fun setShutterHint(hint: String) {
        shutterButton?.tooltipText = hint
        floatingShutter?.tooltipText = hint
    }

    internal fun setLeftButtonHint(hint: String) {
        leftButton?.tooltipText = hint
    }

    internal fun setRightButtonHint(hint: String) {
        rightButton?.tooltipText = hint
    }

    internal companion object {

        @JvmStatic
        fun animateLeftButton(controller: BarcodeCountButtonsController, enabled: Boolean) {
            controller.fixedGroup.post(LeftAnimationRunnable(controller, enabled) {})
        }

        @JvmStatic
        fun animateShutter(controller: BarcodeCountButtonsController, pulsing: Boolean) {
            // The group is chosen from isFloating at call time, so the animation goes to whichever
            // shutter is in use then.
            if (controller.isFloating) {
                controller.floatingGroup.post(FloatingShutterAnimationRunnable(controller, pulsing) {})
            } else {
                controller.fixedGroup.post(FixedShutterAnimationRunnable(controller, pulsing) {})
            }
        }

        @JvmStatic
        fun animateLabel(controller: BarcodeCountButtonsController, enabled: Boolean) {
            controller.fixedGroup.post(LabelAnimationRunnable(controller, enabled) {})
        }

        @JvmStatic
        fun updateCountLabel(controller: BarcodeCountButtonsController, session: InternalBarcodeCountSession) {
            // Counts both lists, e.g. 3 recognized and 2 additional give 5; nothing is posted
            // while no left button exists.
            val recognized = session.recognizedBarcodes().size + session.additionalBarcodes().size

            if (controller.leftButton != null) {
                controller.fixedGroup.post(UpdateCountTask(controller, recognized) {})
            }
        }
    }
}
