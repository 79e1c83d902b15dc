/*
 * Turns the buffered track into a new local Track and copies its info fields.
 */
@file:JvmName("TrackCashKt")

package at.torvaria.lisaapp.dao.model

import at.torvaria.baselibrary.dao.model.map.asGSPosition

import java.util.Date

fun TrackCash.asLocalTrack(): Track {
    // The end date is the moment of conversion.
    return Track(
        uuid = this.info.uuid,
        missionId = this.info.missionId,
        startDate = this.info.startDate,
        endDate = Date(),
        workflowStatus = Track.WorkflowStatus.NEW,
        positions = this.locations.map { it.asGSPosition }
    )
}
