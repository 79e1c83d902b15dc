/*
 * Wraps a GeoJSON Feature so that its string-keyed properties read and write as typed track
 * fields, with the feature itself as the only storage.
 */
package at.torvaria.lisaapp.dao.model

import at.torvaria.lisaapp.R

import com.mapbox.geojson.Feature

import java.util.Date

class TrackFeature(val feature: Feature) {
    /**
     * This assumes the property exists, because the getter converts the stored number to Int
     * without a null check.
     */
    var id: Int
        get() = feature.getNumberProperty("id").toInt()
        set(value) = feature.addNumberProperty("id", value)

    var missionId: Int
        get() = feature.getNumberProperty("missionId").toInt()
        set(value) = feature.addNumberProperty("missionId", value)

    var trackId: String
        get() = feature.getStringProperty("trackId")
        set(value) = feature.addStringProperty("trackId", value)

    /**
     * Dates are stored as epoch milliseconds, so a missing or null property reads back as null.
     */
    var creationDate: Date?
        get() = if (feature.hasNonNullValueForProperty("creationDate"))
            Date(feature.getNumberProperty("creationDate").toLong()) else null
        set(value) = feature.addNumberProperty("creationDate", value?.time)

    var lastUpdate: Date?
        get() = if (feature.hasNonNullValueForProperty("lastUpdate"))
            Date(feature.getNumberProperty("lastUpdate").toLong()) else null
        set(value) = feature.addNumberProperty("lastUpdate", value?.time)

    var state: String?
        get() = if (feature.hasNonNullValueForProperty("state"))
            feature.getStringProperty("state") else null
        set(value) = feature.addStringProperty("state", value)

    /**
     * Any state other than "running" maps to the finish text. That includes "pause" and null,
     * which fall to the else and null branches.
     */
    val stateRes: Int
        get() = when (this.state) {
            null -> R.string.finish
            "running" -> R.string.running
            "finish" -> R.string.finish
            else -> R.string.finish
        }
}
