package com.belritra.datacapture.barcode

/**
 * Sets the label's text.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class SetLabelTextTask(
    private val controller: BarcodeCountButtonsController,
    private val text: String,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.label?.text = text
        onDone()
    }
}
