package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * The tappable label above the shutter; it reads "Clear screen" until given another text.
 */
internal class LabelView(context: Context) : TextView(context) {
    init {
        setText(R.string.count_label_clear_screen)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.count_label_background)
        val padH = 12.pxFromDp()
        val padV = 6.pxFromDp()
        setPadding(padH, padV, padH, padV)
        isClickable = true
        isFocusable = true
    }
}
