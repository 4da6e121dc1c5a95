package com.belritra.datacapture.barcode

/**
 * Shows the count on the left (list) button.
 * Posted to a button group by BarcodeCountButtonsController; onDone runs after it.
 */
internal class UpdateCountTask(
    private val controller: BarcodeCountButtonsController,
    private val count: Int,
    private val onDone: () -> Unit,
) : Runnable {
    override fun run() {
        controller.leftButton?.setCount(count)
        onDone()
    }
}
