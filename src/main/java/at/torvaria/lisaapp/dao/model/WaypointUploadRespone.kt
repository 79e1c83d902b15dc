/*
 * Holds the single id that an upload response carries.
 */
package at.torvaria.lisaapp.dao.model

data class WaypointUploadRespone(
    var id: Long
)
