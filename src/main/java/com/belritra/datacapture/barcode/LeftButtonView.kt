package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * The list button, with a badge showing how many barcodes are counted; the badge hides at zero.
 */
internal class LeftButtonView(context: Context) : FrameLayout(context) {

    private val badge = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.count_badge_background)
        minWidth = 20.pxFromDp()
        visibility = View.GONE
    }

    init {
        isClickable = true
        isFocusable = true
        contentDescription = resources.getString(R.string.count_button_list_contentDescription)
        addView(ImageView(context).apply {
            setImageResource(R.drawable.count_ic_list)
            scaleType = ImageView.ScaleType.CENTER
            setBackgroundResource(R.drawable.count_button_background)
        }, LayoutParams(48.pxFromDp(), 48.pxFromDp(), Gravity.CENTER))
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, 20.pxFromDp(), Gravity.TOP or Gravity.END))
    }

    fun setCount(count: Int) {
        badge.text = count.toString()
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
