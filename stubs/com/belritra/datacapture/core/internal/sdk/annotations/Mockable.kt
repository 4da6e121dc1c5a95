// Stand-in for the barcode SDK's @Mockable marker (core module, not served here).
package com.belritra.datacapture.core.internal.sdk.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Mockable
