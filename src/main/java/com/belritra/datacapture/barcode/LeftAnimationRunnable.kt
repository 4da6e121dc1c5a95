package com.belritra.datacapture.barcode

import android.view.View

/**
 * Fades the left button to enabled or to dimmed and disabled.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class LeftAnimationRunnable(
    private val controller: BarcodeCountButtonsController,
    private val enabled: Boolean,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.leftButton?.let { fadeEnabled(it, enabled) }
        onDone()
    }
}

/** Disabled views are dimmed to half opacity, as the shutter is. */
internal fun fadeEnabled(view: View, enabled: Boolean) {
    view.isEnabled = enabled
    view.animate().alpha(if (enabled) 1f else 0.5f).start()
}
