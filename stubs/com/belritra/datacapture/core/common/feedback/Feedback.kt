// Stand-in for the barcode SDK's Feedback (core module, not served here): a vibration and a sound
// read from the SDK's JSON form, emitted through Android's Vibrator and ToneGenerator.
package com.belritra.datacapture.core.common.feedback

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment
import org.json.JSONObject

class Feedback private constructor(
    private val vibration: Vibration?,
    private val sound: Sound?,
) {

    fun emit() {
        val context = AppAndroidEnvironment.applicationContext
        vibration?.vibrate(context)
        sound?.play()
    }

    /** Frees the tone generator; a later emit makes a new one. */
    fun release() {
        sound?.release()
    }

    /** The same vibration without the sound. */
    fun silent(): Feedback = Feedback(vibration, null)

    /**
     * "vibrate": a one-shot of "milliseconds" at "amplitude" (1 to 255, else the device default).
     * "default" or "custom" (a "resourceCustom" named pattern; only "default" is known here): the
     * default pattern.
     */
    private class Vibration(private val effect: () -> VibrationEffect) {
        fun vibrate(context: Context) {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                context.getSystemService(Vibrator::class.java)
            }
            if (vibrator?.hasVibrator() == true) vibrator.vibrate(effect())
        }

        companion object {
            private val DEFAULT_PATTERN = longArrayOf(0L, 100L, 80L, 100L)

            fun default() = Vibration { VibrationEffect.createWaveform(DEFAULT_PATTERN, -1) }

            fun fromJson(json: JSONObject): Vibration =
                when (json.optString("vibrationType", "default")) {
                    "vibrate" -> {
                        val millis = json.optLong("milliseconds", 100L)
                        val amplitude = json.optInt("amplitude", VibrationEffect.DEFAULT_AMPLITUDE)
                            .takeIf { it in 1..255 } ?: VibrationEffect.DEFAULT_AMPLITUDE
                        Vibration { VibrationEffect.createOneShot(millis, amplitude) }
                    }
                    else -> default()
                }
        }
    }

    /** Any sound type plays the default beep: there are no custom sound resources here. */
    private class Sound {
        private var tone: ToneGenerator? = null

        fun play() {
            val generator = tone ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                .also { tone = it }
            generator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS)
        }

        fun release() {
            tone?.release()
            tone = null
        }

        private companion object {
            const val BEEP_MILLIS = 150
        }
    }

    companion object {
        @JvmStatic
        fun defaultFeedback(): Feedback = Feedback(Vibration.default(), Sound())

        /** Reads "vibration" and "sound"; a missing part is left out. */
        @JvmStatic
        fun fromJson(json: String): Feedback {
            val root = JSONObject(json)
            return Feedback(
                root.optJSONObject("vibration")?.let { Vibration.fromJson(it) },
                root.optJSONObject("sound")?.let { Sound() },
            )
        }
    }
}
