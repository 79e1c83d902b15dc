package at.torvaria.lisaapp.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.baselibrary.repository.CacheableRepository
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.WaypointDao
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.Waypoint

class WaypointRepository(
    val configurationDao: ConfigurationDao,
    val uploadApiService: LisaWaypointUploadRepository,
    val waypointDao: WaypointDao,
    val context: Context
) : CacheableRepository(Long.MAX_VALUE) {

    // Saved waypoint comments for protocol upload....
    var waypointComments = MutableLiveData<List<String>?>()

    // Selected waypoint comment for protocol upload....
    val selectedWaypointComment = MutableLiveData<String?>()

    /**
     * When nothing is stored, this returns an empty list without posting, so waypointComments
     * keeps its previous value.
     */
    fun loadWaypointComments(): List<String> {
        val data = configurationDao.loadProtocolComments()

        if (!data.hasData())
            return mutableListOf()

        waypointComments.postValue(data.data!!)
        return data.data!!
    }

    /**
     * Stored first, then posted, so observers see the list that was saved.
     */
    fun saveWaypointComments(comments: List<String>) {
        configurationDao.saveProtocolComments(comments)
        waypointComments.postValue(comments)
    }

    fun saveOrUpdateWaypoint(waypoint: Waypoint) {
        waypointDao.saveOrUpdate(waypoint)
    }

    fun findAllWaypoints(): List<Waypoint> {
        return waypointDao.findAll()
    }

    fun findWaypointsWithStatus(workflowStatus: Int): List<Waypoint> {
        return waypointDao.findAllWithStatus(workflowStatus)
    }

    fun findWaypointsByIds(ids: List<Int>): List<Waypoint> {
        return waypointDao.findByIds(ids)
    }

    fun deleteWaypoint(id: Int) {
        waypointDao.delete(id)
    }

    fun uploadWaypoints(
        jwt: String,
        waypoints: List<Waypoint>,
        listener: WaypointUploadListener
    ): NetworkBoundData<List<Waypoint>?> {
        // The waypoints whose upload failed. Comparing their count with waypoints.size tells total from
        // partial failure.
        val failed = mutableListOf<Waypoint>()
        // Waypoints with images go through uploadImage, which reports progress through its
        // callback. The others use addPoint and report 0 before and 100 after.
        waypoints.forEachIndexed { index, waypoint ->
            // upload image
            if (waypoint.images.isNotEmpty()) {
                // TODO enthält eine Liste der URIs der Bilder an. Nehmen wir uns hier vorerst nur das 1. Bild vor.
                val result = uploadApiService.uploadImage(
                    jwt,
                    waypoint.images.first(),
                    waypoint.title ?: "",
                    waypoint.comment ?: "",
                    waypoint.missionId,
                    waypoint.position?.lat,
                    waypoint.position?.lng
                ) { progress ->
                    listener.progress(waypoints.size, index, progress)
                }

                if (!result.hasData()) {
                    failed.add(waypoint)
                    listener.uploadError(waypoint, index)
                }
            } else {
                listener.progress(waypoints.size, index)
                val result = uploadApiService.addPoint(jwt, waypoint)
                listener.progress(waypoints.size, index, 100) // indicate completing this waypoint with 100% progress
                if (!result.hasData()) {
                    failed.add(waypoint)
                    listener.uploadError(waypoint, index)
                }
            }
        }

        return when {
            waypoints.isNotEmpty() && waypoints.size == failed.size -> {
                // TODO log here which waypoints were not uploaded,... for debugging purposes
                waypoints.forEachIndexed { index, waypoint ->
                }
                NetworkBoundData.error(R.string.errorWhenUploadingFile)
            }
            // On partial failure, e.g. 1 of 3 failed, only the uploaded ones are marked UPLOADED.
            failed.isNotEmpty() -> {
                (waypoints - failed).forEach {
                    it.workflowStatus = Track.WorkflowStatus.UPLOADED
                    waypointDao.saveOrUpdate(it)
                }
                NetworkBoundData.error(R.string.uploadOneOrMoreWaypontsFailed)
            }
            else -> {
                // Only when every upload succeeded are all waypoints marked UPLOADED and saved.
                waypoints.forEach {
                    it.workflowStatus = Track.WorkflowStatus.UPLOADED
                    // save the status for the uploaded waypoints
                    waypointDao.saveOrUpdate(it)
                }
                // TODO remove the uploaded ids from our local storage
                NetworkBoundData.create(waypoints, DataStatus.FROM_SERVER)
            }
        }
    }
}
