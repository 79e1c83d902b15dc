/*
 * Mutable holder for a track's mission, ids, start date and optional end date, state and workflow.
 */
package at.torvaria.lisaapp.view.model

import java.util.Date

data class TrackVo(
        var missionName: String,
        var missionId: Long,
        var trackId: String,
        var startDate: Date,
        var endDate: Date?,
        var state: String?,
        var workflow: String?
)
