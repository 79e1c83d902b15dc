/*
 * Converts recorded Android locations and map positions into upload DTOs for a track. The list
 * extension converts each location and wraps the results with the mission id, the track id and the
 * state's value.
 */
package at.torvaria.lisaapp.extenstion

import android.location.Location
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.lisaapp.dao.model.PositionTrackUploadDto
import at.torvaria.lisaapp.dao.model.TrackPosUploadDto
import java.util.Date

fun List<Location>.getAsTrackPosUploadDto(trackId: String, missionId: Long, state: TrackPosUploadDto.TrackState): TrackPosUploadDto{
    return TrackPosUploadDto(missionId, trackId, state.value, this.map { it.getAsPositionTrackUploadDto() })
}

fun Location.getAsPositionTrackUploadDto(): PositionTrackUploadDto {
    return PositionTrackUploadDto(this.latitude, this.longitude, this.time)
}

fun Position.getAsPositionTrackUploadDto(): PositionTrackUploadDto {
    // A position with no timestamp is stamped with the current time, in epoch milliseconds like
    // Location.time.
    return PositionTrackUploadDto(this.lat, this.lng, (this.timestamp ?: Date()).time )
}
