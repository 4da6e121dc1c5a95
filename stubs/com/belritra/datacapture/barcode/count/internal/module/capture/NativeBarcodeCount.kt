// Stand-in for the barcode engine's NativeBarcodeCount (native count mode, not served here). No camera
// or recogniser: the barcodes "in view" are the ones a caller hands it with setBarcodesInView. A scan
// (the shutter) recognises them: readable ones are tracked (filtered when their data matches
// excludedCodesRegex), unreadable ones are unscanned; the session tells what was added, updated and
// removed since the last scan. Clearing and ending the scanning phase drop the tracked barcodes.
package com.belritra.datacapture.barcode.count.internal.module.capture

import java.util.concurrent.CopyOnWriteArrayList

class NativeBarcodeCount {

    var isEnabled: Boolean = true

    /** Data matching it is filtered out of counting; empty for none. */
    var excludedCodesRegex: String = ""

    private val listeners = CopyOnWriteArrayList<NativeBarcodeCountListener>()
    private var inView: List<NativeTrackedBarcode> = emptyList()
    private var additional: List<String> = emptyList()
    private val tracked = LinkedHashMap<Int, NativeTrackedBarcode>()
    private var frameSequenceId = 0L

    fun addListener(listener: NativeBarcodeCountListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: NativeBarcodeCountListener) {
        listeners.remove(listener)
    }

    fun setBarcodesInView(barcodes: List<NativeTrackedBarcode>) {
        inView = barcodes.toList()
    }

    /** Barcodes counted outside the camera (entered by hand). */
    fun setAdditionalBarcodes(data: List<String>) {
        additional = data.toList()
    }

    fun startScan() {
        if (!isEnabled) return
        val filter = excludedCodesRegex.takeIf { it.isNotEmpty() }?.toRegex()
        val readable = inView.filter { it.data != null }
        val (filtered, counted) = readable.partition { filter?.matches(it.data!!) == true }
        val previous = HashMap(tracked)
        tracked.clear()
        counted.forEach { tracked[it.identifier] = it }
        emit(
            added = counted.filter { it.identifier !in previous },
            removed = previous.keys.filter { it !in tracked },
            updated = counted.filter { it.identifier in previous },
            unscanned = inView.filter { it.data == null },
            filtered = filtered.associateBy { it.identifier },
        )
    }

    fun clearTrackedBarcodes() {
        val removed = tracked.keys.toList()
        tracked.clear()
        emit(emptyList(), removed, emptyList(), emptyList(), emptyMap())
    }

    private fun emit(
        added: List<NativeTrackedBarcode>,
        removed: List<Int>,
        updated: List<NativeTrackedBarcode>,
        unscanned: List<NativeTrackedBarcode>,
        filtered: Map<Int, NativeTrackedBarcode>,
    ) {
        val session = NativeBarcodeCountSession(
            ++frameSequenceId, added, removed, updated, unscanned, filtered, tracked.values.toList(), additional,
        )
        listeners.forEach { it.onScan(session) }
    }
}
