/*
 * Carries a waypoint's title, comment, mission id and coordinates for upload.
 */
package at.torvaria.lisaapp.dao.model

data class WaypointUploadDto(
    var name: String?,
    var description: String?,
    var missionId: Long,
    var latitude: Double?,
    var longitude: Double?
)
