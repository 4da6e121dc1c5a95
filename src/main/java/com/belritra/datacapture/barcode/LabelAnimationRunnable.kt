package com.belritra.datacapture.barcode

/**
 * Fades the label to enabled or to dimmed and disabled.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class LabelAnimationRunnable(
    private val controller: BarcodeCountButtonsController,
    private val enabled: Boolean,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.label?.let { fadeEnabled(it, enabled) }
        onDone()
    }
}
