/*
 * Holds at most one camera for the view and switches its frame source state.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import com.belritra.datacapture.core.extensions.Callback
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.TorchState

/**
 * Drives the device camera for SparkScan. The camera is taken on the first start and let go on
 * release; until then there is no current camera.
 */
internal class SparkScanViewCameraManager {

    private var camera: Camera? = null

    fun currentCamera(): Camera? = camera

    fun hasTorch(): Boolean = camera?.isTorchAvailable == true

    fun startCamera(whenStarted: Callback) {
        // Reuses the held camera, else takes and keeps the default one; when there is none, it
        // returns without calling whenStarted.
        val camera = camera ?: Camera.getDefaultCamera()?.also { camera = it } ?: return
        camera.switchToDesiredState(FrameSourceState.ON, whenStarted)
    }

    /**
     * Standby, pause and torch changes do nothing while no camera is held.
     */
    fun standby() {
        camera?.switchToDesiredState(FrameSourceState.STANDBY)
    }

    fun pause() {
        camera?.switchToDesiredState(FrameSourceState.OFF)
    }

    fun release() {
        // Switches the camera off before dropping it, so the next start fetches the default camera
        // again.
        pause()
        camera = null
    }

    fun setTorchState(torchState: TorchState) {
        camera?.desiredTorchState = torchState
    }
}
