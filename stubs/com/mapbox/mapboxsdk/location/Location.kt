// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.location), a native renderer that can't load
// on the JVM: the location component keeps whether it is active and enabled, its options and its camera and render
// modes; the puck is not drawn.
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.Style

class LocationComponentOptions private constructor(val trackingGesturesManagement: Boolean, val accuracyColor: Int) {
    class Builder {
        private var trackingGesturesManagement = false
        private var accuracyColor = 0

        fun trackingGesturesManagement(value: Boolean) = apply { trackingGesturesManagement = value }
        fun accuracyColor(color: Int) = apply { accuracyColor = color }
        fun build() = LocationComponentOptions(trackingGesturesManagement, accuracyColor)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder()
    }
}

class LocationComponent internal constructor() {
    var isLocationComponentActivated = false
        private set
    private var enabled = false
    private var cameraMode = 0
    private var renderMode = RenderMode.NORMAL
    var options: LocationComponentOptions? = null
        private set

    fun activateLocationComponent(context: Context, style: Style) {
        isLocationComponentActivated = true
    }

    fun applyStyle(options: LocationComponentOptions) {
        this.options = options
    }

    fun setLocationComponentEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    fun isLocationComponentEnabled() = enabled

    fun setCameraMode(cameraMode: Int) {
        this.cameraMode = cameraMode
    }

    fun getCameraMode() = cameraMode

    fun setRenderMode(renderMode: Int) {
        this.renderMode = renderMode
    }

    fun getRenderMode() = renderMode
}
