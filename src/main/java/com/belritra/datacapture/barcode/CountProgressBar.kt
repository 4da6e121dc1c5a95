package com.belritra.datacapture.barcode

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * The capture list's progress ("3/10" with a bar) at the top of the container, shown only while
 * enabled. Values set before it is attached are shown once it is.
 */
internal class CountProgressBar {

    private var view: LinearLayout? = null
    private var bar: ProgressBar? = null
    private var label: TextView? = null

    private var enabled = false
    private var progress = 0
    private var max = 0

    fun attachToContainer(container: ViewGroup?) {
        if (container == null || view?.parent === container) return
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val context = container.context
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        val text = TextView(context).apply { setTextColor(Color.WHITE) }
        view = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(progressBar, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(text, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                marginStart = 8.pxFromDp()
            })
            val pad = 16.pxFromDp()
            setPadding(pad, 8.pxFromDp(), pad, 0)
            container.addView(this, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP,
            ))
        }
        bar = progressBar
        label = text
        apply()
    }

    fun cleanupContainer(container: ViewGroup) {
        view?.takeIf { it.parent === container }?.let {
            container.removeView(it)
            view = null
            bar = null
            label = null
        }
    }

    fun setProgressBarEnabled(enabled: Boolean) {
        this.enabled = enabled
        apply()
    }

    fun setProgress(progress: Int, max: Int) {
        this.progress = progress
        this.max = max
        apply()
    }

    fun reset() {
        setProgress(0, 0)
    }

    private fun apply() {
        val root = view ?: return
        root.visibility = if (enabled) View.VISIBLE else View.GONE
        bar?.max = max
        bar?.progress = progress
        label?.text = root.resources.getString(R.string.count_progress, progress, max)
    }
}
