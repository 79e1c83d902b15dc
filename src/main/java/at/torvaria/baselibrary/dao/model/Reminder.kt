package at.torvaria.baselibrary.dao.model

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * A geofence reminder: a circle of radius metres around latLng, and which transitions it reports.
 */
data class Reminder(
    val id: String,
    val latLng: LatLng?,
    val radius: Double?,
    val transitionEnter: Boolean = false,
    val transitionExit: Boolean = false,
    val transitionDwell: Boolean = false
)
