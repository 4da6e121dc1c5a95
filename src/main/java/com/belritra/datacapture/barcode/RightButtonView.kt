package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * The exit button: an icon over a short text, "Exit" unless another is given.
 */
internal class RightButtonView(context: Context) : LinearLayout(context) {

    private val label = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        contentDescription = resources.getString(R.string.count_button_exit_contentDescription)
        addView(ImageView(context).apply {
            setImageResource(R.drawable.count_ic_exit)
            scaleType = ImageView.ScaleType.CENTER
            setBackgroundResource(R.drawable.count_button_background)
        }, LayoutParams(40.pxFromDp(), 40.pxFromDp()))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setText(null)
    }

    /** Null puts back the default text. */
    fun setText(text: String?) {
        label.text = text ?: resources.getString(R.string.count_button_exit)
    }
}
