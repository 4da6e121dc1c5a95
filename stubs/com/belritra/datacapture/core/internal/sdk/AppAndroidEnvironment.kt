// Stand-in for the barcode SDK's AppAndroidEnvironment (core module, not served here): the
// application context of the running app.
package com.belritra.datacapture.core.internal.sdk

import android.app.ActivityThread
import android.content.Context

object AppAndroidEnvironment {
    val applicationContext: Context
        get() = ActivityThread.currentApplication()
}
