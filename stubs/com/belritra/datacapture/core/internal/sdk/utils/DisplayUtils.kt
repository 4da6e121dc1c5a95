// Stand-in for the barcode SDK's display helpers (core module, not served here): dp to px with the
// device density.
package com.belritra.datacapture.core.internal.sdk.utils

import android.content.res.Resources

fun pxFromDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

fun Int.pxFromDp(): Int = Math.round(pxFromDp(this.toFloat()))
