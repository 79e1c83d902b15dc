/*
 * Callback through which waypoint uploads report per-item progress and failures.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.lisaapp.dao.model.Waypoint

interface WaypointUploadListener {
    fun progress(totalItems: Int, currentItem: Int, progress: Int = 0)
    fun uploadError(waypoint: Waypoint, index: Int)
}
