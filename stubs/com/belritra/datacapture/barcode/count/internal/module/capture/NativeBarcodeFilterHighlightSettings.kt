// Stand-in for the barcode engine's filter highlight settings (native type, not served here).
package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

class NativeBarcodeFilterHighlightSettings(val brush: NativeBrush?)
