/*
 * Converts a Track into either a map line feature with fixed styling or an upload DTO for the
 * server.
 */
@file:JvmName("TrackKt")

package at.torvaria.lisaapp.dao.model

import at.torvaria.lisaapp.extenstion.getAsPositionTrackUploadDto

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point

/**
 * Points are built in longitude, latitude order, in the same order as the positions. The id and
 * state properties are not set here, so a TrackFeature getter such as id would find no value.
 */
val Track.asTrackFeature: TrackFeature
    get() {
        val feature = Feature.fromGeometry(
            LineString.fromLngLats(positions.map { Point.fromLngLat(it.lng, it.lat) })
        )
        feature.addNumberProperty("missionId", missionId)
        feature.addStringProperty("trackId", uuid)
        feature.addNumberProperty("creationDate", startDate?.time)
        feature.addNumberProperty("lastUpdate", endDate?.time)
        feature.addNumberProperty("lisa-line-width", 5.0)
        feature.addStringProperty("lisa-line-color", "#000000")
        feature.addNumberProperty("lisa-line-opersity", 1.0f)
        feature.addBooleanProperty("selected", false)
        return TrackFeature(feature)
    }


/**
 * This returns null when the track has no mission id. The enum's string value is sent rather than
 * the enum itself.
 */
fun Track.getTrackPosUploadDto(state: TrackPosUploadDto.TrackState): TrackPosUploadDto? {
    missionId?.let {
        return TrackPosUploadDto(
            missionId = it,
            trackId = uuid,
            state = state.value,
            positions = positions.map { it.getAsPositionTrackUploadDto() }
        )
    }
    return null
}
