// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.geometry), a native renderer that can't load on
// the JVM: coordinates and bounds.
package com.mapbox.mapboxsdk.geometry

data class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0) {
    /** The great-circle distance in metres. */
    fun distanceTo(other: LatLng): Double {
        val results = FloatArray(1)
        android.location.Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results)
        return results[0].toDouble()
    }
}

class LatLngBounds private constructor(val latNorth: Double, val lonEast: Double, val latSouth: Double, val lonWest: Double) {
    val center get() = LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2)

    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(latLng: LatLng) = apply { points.add(latLng) }

        fun build(): LatLngBounds {
            require(points.size >= 2) { "Cannot create a LatLngBounds from fewer than two points" }
            return LatLngBounds(points.maxOf { it.latitude }, points.maxOf { it.longitude },
                points.minOf { it.latitude }, points.minOf { it.longitude })
        }
    }
}
