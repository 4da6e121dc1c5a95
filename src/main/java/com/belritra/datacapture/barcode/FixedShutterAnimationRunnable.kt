package com.belritra.datacapture.barcode

/**
 * Starts or stops the fixed shutter's pulse.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class FixedShutterAnimationRunnable(
    private val controller: BarcodeCountButtonsController,
    private val pulsing: Boolean,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.shutterButton?.setPulsing(pulsing)
        onDone()
    }
}
