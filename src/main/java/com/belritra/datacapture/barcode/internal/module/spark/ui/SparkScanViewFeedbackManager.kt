/*
 * Creates four vibration, sound and highlight feedback presets, each built from an inline JSON
 * definition or the library default only on first access. The scan, error and success presets are
 * emitted directly by the presenter. The combined preset is handed out through getFeedback and
 * installed as the capture's success feedback. release() ends all four.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import com.belritra.datacapture.core.common.feedback.Feedback

internal class SparkScanViewFeedbackManager {
    /**
     * Combined preset with vibration, sound, and brush and icon styles for success and error
     * highlights. It is returned as an object rather than emitted here.
     */
    private val feedback = lazy(DefaultFeedbackFactory)
    private val scanFeedback = lazy(ScanFeedbackFactory)
    private val successFeedback = lazy(SuccessFeedbackFactory)
    private val errorFeedback = lazy(ErrorFeedbackFactory)

    /**
     * Each emit call reads the lazy value, so the first call also builds the preset.
     */
    fun emitScan() = scanFeedback.value.emit()

    fun emitError() = errorFeedback.value.emit()

    fun emitSuccess() = successFeedback.value.emit()

    fun getFeedback() = feedback.value

    private companion object {
        /**
         * Error feedback is a custom vibration with a resource named "default" and has no sound
         * entry.
         */
        val ErrorFeedbackFactory = {
            Feedback.fromJson(
                """{
                    "vibration": {
                        "resourceCustom": "default",
                        "vibrationType": "custom"
                    }
                }""".trimIndent()
            )
        }

        /**
         * Success feedback is the library's default feedback passed through silent().
         */
        val SuccessFeedbackFactory =  {
            Feedback.defaultFeedback().silent()
        }

        /**
         * Scan feedback is a 60 ms vibration and nothing else; the presenter emits it for button
         * taps and for scan completion.
         */
        val ScanFeedbackFactory = {
            Feedback.fromJson(
                """{
                    "vibration": {
                        "vibrationType": "vibrate",
                        "milliseconds": 60,
                        "amplitude": 255, 
                        "url": "allow"
                    }
                }""".trimIndent()
            )
        }

        /**
         * Icon data fields hold Base64 image bytes inline, so the preset needs no packaged
         * drawable.
         */
        val DefaultFeedbackFactory = {
            Feedback.fromJson(
                """{
                    "vibration": {
                        "vibrationType": "vibrate",
                        "milliseconds": 60,
                        "amplitude": 255, 
                        "url": "allow"
                    },
                    "sound": {
                        "resourceCustom": "default",
                        "soundType": "custom"
                    },
                    "success": {
                        "brush": {
                            "fillColor": "#4cd982",
                            "strokeColor": "#4cd982",
                            "strokeWidth": 1.0
                        },
                        "icon": {
                            "data": "iVBORw0KGgoAAAANSUhEUgAAAAoAAAAKCAYAAACNMs+9AAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAACqADAAQAAAABAAAACgAAAADBpySoAAAAMUlEQVQoFWNgYGCQAWIQMFFScwPiBiAbyEhQUHABk4BspNT/VYgTQDaIjWIwChiYAAA1sx0WT/bbcgAAAABJRU5ErkJggg=="
                        }
                    },
                    "error": {
                        "brush": {
                            "fillColor": "#fd4b56",
                            "strokeColor": "#fd4b56",
                            "strokeWidth": 1.0
                        },
                        "icon": {
                          "data": "iVBORw0KGgoAAAANSUhEUgAAAAkAAAAKCAYAAACgjVilAAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAACaADAAQAAAABAAAACgAAAABUHrjhAAAAJklEQVQYGWNgQAXm5ub/YRiEfv36BaeB4C+Y9z8ADF8RjgAAfyAR6f8+g1UAAAAASUVORK5CYII="
                        }
                    }
                }""".trimIndent()
            )
        }
    }

    /**
     * Reading each value here builds any preset that was never used, so every one of the four
     * exists when release is called on it.
     */
    fun release() {
        scanFeedback.value.release()
        successFeedback.value.release()
        errorFeedback.value.release()
        feedback.value.release()
    }
}
