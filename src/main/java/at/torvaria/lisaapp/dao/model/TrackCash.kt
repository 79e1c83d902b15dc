/*
 * Keeps a track's identity and state together with a bounded, thread-safe queue of recent
 * locations. New fixes are appended at the tail, and the oldest are dropped from the head, either
 * by the cap or by an explicit poll.
 */
package at.torvaria.lisaapp.dao.model

import android.location.Location

import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationService

import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue

data class TrackCash(
    var info: TrackInfo,
    var locations: ConcurrentLinkedQueue<Location> = ConcurrentLinkedQueue()
) {
    data class TrackInfo(
        var uuid: String,
        var startDate: Date,
        var missionId: Long,
        var state: TrackPosUploadDto.TrackState
    )

    fun addLocations(location: Location) {
        /**
         * The cap drops only one head element per add, so the queue can hold up to MAX_LOCATION +
         * 1 entries.
         */
        if (locations.size > BackgroundLocationService.MAX_LOCATION) {
            locations.poll()
        }
        locations.add(location)
    }

    @Synchronized
    fun pollLocations(numberToBeRemoved: Int) {
        // Polling an empty queue just returns null, so a count larger than the queue size simply
        // empties it.
        repeat(numberToBeRemoved) {
            locations.poll()
        }
    }

}
