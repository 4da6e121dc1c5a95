package com.belritra.datacapture.barcode

/**
 * Starts or stops the floating shutter's pulse.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class FloatingShutterAnimationRunnable(
    private val controller: BarcodeCountButtonsController,
    private val pulsing: Boolean,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.floatingShutter?.setPulsing(pulsing)
        onDone()
    }
}
