// Stand-in for the barcode engine's NativeDataCaptureOverlay (native core type, not served here):
// the engine side of an overlay. The renderer is not here, so it only marks the engine object.
package com.belritra.datacapture.core.internal.sdk.ui.overlay

interface NativeDataCaptureOverlay
