/*
 * Wraps an engine tracked barcode; identifier, data and center read through to it on every access.
 */
package com.belritra.datacapture.barcode.tracking.data

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTrackedBarcode
import com.belritra.datacapture.core.common.geometry.PointWithUnit

/**
 * A barcode the engine follows across frames. Equal when the engine's barcodes are equal.
 */
class TrackedBarcode(private val impl: NativeTrackedBarcode) {

    val identifier: Int get() = impl.identifier

    /** Null while the barcode is located but not read. */
    val data: String? get() = impl.data

    /** The barcode's middle on the preview. */
    val center: PointWithUnit get() = impl.center

    fun _impl(): NativeTrackedBarcode = impl

    /**
     * Equality and hashCode both follow the engine object, so separate wrappers around one barcode
     * are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean = other is TrackedBarcode && other.impl == impl

    override fun hashCode(): Int = impl.hashCode()
}
