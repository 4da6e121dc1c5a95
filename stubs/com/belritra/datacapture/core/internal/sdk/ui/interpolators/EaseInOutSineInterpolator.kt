// Stand-in for the barcode SDK's EaseInOutSineInterpolator (core module, not served here).
package com.belritra.datacapture.core.internal.sdk.ui.interpolators

import android.view.animation.Interpolator

class EaseInOutSineInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float =
        (-(Math.cos(Math.PI * input) - 1) / 2).toFloat()
}
