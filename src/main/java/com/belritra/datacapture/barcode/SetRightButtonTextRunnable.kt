package com.belritra.datacapture.barcode

/**
 * Sets the text under the right button.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class SetRightButtonTextRunnable(
    private val controller: BarcodeCountButtonsController,
    private val text: String,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.rightButton?.setText(text)
        onDone()
    }
}
