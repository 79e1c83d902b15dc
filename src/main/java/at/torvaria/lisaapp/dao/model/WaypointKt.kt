@file:JvmName("WaypointKt")

package at.torvaria.lisaapp.dao.model

/* Mappers */

val Waypoint.asWaypointUploadDto: WaypointUploadDto
    get() = WaypointUploadDto(
        title,
        comment,
        missionId,
        position?.lat,
        position?.lng
    )
