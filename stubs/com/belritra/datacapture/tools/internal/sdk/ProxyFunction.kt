// Stand-in for the barcode SDK's @ProxyFunction marker (tools module, not served here): names the
// native function or property that a member forwards to.
package com.belritra.datacapture.tools.internal.sdk

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.BINARY)
annotation class ProxyFunction(val nativeName: String = "", val property: String = "")
