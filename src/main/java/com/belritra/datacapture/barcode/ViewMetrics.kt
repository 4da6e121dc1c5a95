/*
 * Turns the SparkScan view's fixed dp sizes into pixels through pxFromDp. Each property has only a
 * getter and each function only a body, so no value is stored and every read calls pxFromDp
 * afresh.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * Sizes of the SparkScan views in pixels, from their sizes in dp.
 */
@Suppress("ObjectPropertyName")
internal object ViewMetrics {
    /**
     * The ObjectPropertyName suppression allows these snake_case names, and a getter rather than
     * an initializer makes the conversion run on each access instead of once when the object
     * loads.
     */
    val spark_scan_controls_margin_top: Int get() = 16.pxFromDp()
    val spark_scan_scan_button_width: Int get() = 64.pxFromDp()
    val spark_scan_scan_button_height: Int get() = 136.pxFromDp()
    val spark_scan_scan_button_handle_gaps_height: Int get() = 12.pxFromDp()
    val spark_scan_trigger_buttons_layout_width: Int get() = 48.pxFromDp()
    val spark_scan_trigger_buttons_layout_margin: Int get() = 8.pxFromDp()
    val spark_scan_fling_button_width: Int get() = 40.pxFromDp()
    val spark_scan_fling_button_height: Int get() = 40.pxFromDp()
    val spark_scan_fling_button_left_margin_right_hand_mode: Int get() = 8.pxFromDp()
    val spark_scan_fling_button_right_margin_right_hand_mode: Int get() = 4.pxFromDp()

    fun miniPreviewWidth() = 128.pxFromDp()
    fun miniPreviewHeight() = 128.pxFromDp()
    fun miniPreviewCornerRadius() = 16.pxFromDp()
    fun miniPreviewTopMargin() = 16.pxFromDp()
    fun miniPreviewHorizontalMargin() = 16.pxFromDp()
    fun errorViewHeight() = 48.pxFromDp()
    fun errorViewMargin() = 8.pxFromDp()
}
