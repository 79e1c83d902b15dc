// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.maps), a native renderer that can't load on
// the JVM: Web Mercator between coordinates and screen points, for a camera and a view size (512 px tiles).
package com.mapbox.mapboxsdk.maps

import android.graphics.PointF
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class Projection(private val camera: CameraPosition, val width: Int, val height: Int) {

    fun toScreenLocation(latLng: LatLng): PointF {
        val point = worldPoint(latLng, camera.zoom)
        val center = worldPoint(camera.target, camera.zoom)
        return PointF((point.x - center.x + width / 2.0).toFloat(), (point.y - center.y + height / 2.0).toFloat())
    }

    fun fromScreenLocation(point: PointF): LatLng {
        val center = worldPoint(camera.target, camera.zoom)
        val size = worldSize(camera.zoom)
        val x = center.x + point.x - width / 2.0
        val y = center.y + point.y - height / 2.0
        val longitude = x / size * 360.0 - 180.0
        val latitude = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / size))) - PI / 2)
        return LatLng(latitude, longitude)
    }

    data class WorldPoint(val x: Double, val y: Double)

    companion object {
        private fun worldSize(zoom: Double) = 512.0 * 2.0.pow(zoom)

        fun worldPoint(latLng: LatLng, zoom: Double): WorldPoint {
            val size = worldSize(zoom)
            val latitude = Math.toRadians(latLng.latitude.coerceIn(-85.05112878, 85.05112878))
            return WorldPoint((latLng.longitude + 180.0) / 360.0 * size,
                (1 - ln(tan(latitude) + 1 / Math.cos(latitude)) / PI) / 2 * size)
        }
    }
}
