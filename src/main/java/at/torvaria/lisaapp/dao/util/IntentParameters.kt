/*
 * Declares a fixed set of parameter keys with no values or behaviour.
 */
package at.torvaria.lisaapp.dao.util

enum class IntentParameters {
    ActionLogout,
    MissionId,
    PersionId,
    TrackId,
    GeojsonId,
    OrganisationId,
    WaypointPosition,
    WaypointId,
}
