// Stand-in for the barcode SDK's Camera (core module, not served here). The camera is a device that
// is not here: it takes the state and torch it is switched to, with a torch, and gives no frames.
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.extensions.Callback

class Camera private constructor() {
    var currentState: FrameSourceState = FrameSourceState.OFF
        private set

    var desiredTorchState: TorchState = TorchState.OFF

    val isTorchAvailable: Boolean = true

    fun switchToDesiredState(state: FrameSourceState, whenDone: Callback? = null) {
        currentState = state
        whenDone?.run()
    }

    companion object {
        private val defaultCamera = Camera()

        /** The device has one camera, so this is always the same one. */
        @JvmStatic
        fun getDefaultCamera(): Camera? = defaultCamera
    }
}
