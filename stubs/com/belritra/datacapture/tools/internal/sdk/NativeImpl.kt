// Stand-in for the barcode SDK's @NativeImpl marker (tools module, not served here).
package com.belritra.datacapture.tools.internal.sdk

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.BINARY)
annotation class NativeImpl
