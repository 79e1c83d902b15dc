// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.camera), a native renderer that can't load on
// the JVM: the camera (target and zoom) and the updates the app makes to it.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Projection
import kotlin.math.log2
import kotlin.math.min

data class CameraPosition(val target: LatLng, val zoom: Double) {
    class Builder {
        private var target = LatLng()
        private var zoom = 0.0

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

fun interface CameraUpdate {
    fun getCameraPosition(map: MapboxMap): CameraPosition
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** Centres the bounds and takes the largest zoom at which they fit the view less the padding. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) =
        CameraUpdate { map ->
            val north = Projection.worldPoint(LatLng(bounds.latNorth, bounds.lonWest), 0.0)
            val south = Projection.worldPoint(LatLng(bounds.latSouth, bounds.lonEast), 0.0)
            val width = map.projection.width - paddingLeft - paddingRight
            val height = map.projection.height - paddingTop - paddingBottom
            val zoom = if (width <= 0 || height <= 0) map.cameraPosition.zoom
                       else log2(min(width / maxOf(south.x - north.x, 1e-9), height / maxOf(south.y - north.y, 1e-9)))
            CameraPosition(bounds.center, zoom.coerceIn(0.0, 22.0))
        }
}
