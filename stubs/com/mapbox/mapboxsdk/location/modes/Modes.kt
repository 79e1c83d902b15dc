// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.location.modes), a native renderer that can't
// load on the JVM: the camera and render mode constants.
package com.mapbox.mapboxsdk.location.modes

object CameraMode {
    annotation class Mode
}

object RenderMode {
    annotation class Mode

    const val NORMAL = 18
    const val COMPASS = 4
    const val GPS = 8
}
