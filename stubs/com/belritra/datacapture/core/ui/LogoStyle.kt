// Stand-in for the barcode SDK's LogoStyle (core module, not served here).
package com.belritra.datacapture.core.ui

enum class LogoStyle {
    MINIMAL,
    EXTENDED,
}
