package at.torvaria.lisaapp.repository

import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.TrackDao
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.model.TrackPosUploadDto
import at.torvaria.lisaapp.dao.model.getTrackPosUploadDto
import java.util.ArrayList

class TrackRepository(val trackDao: TrackDao, val uploadRepository: LisaTrackUploadRepository) {

	fun saveOrUpdateTrack(track: Track) {
		trackDao.saveOrUpdate(track)
	}

	fun findAllTracks(): List<Track> =
			trackDao.findAll()

	fun findTrackWithStatus(workflowStatus: Int): List<Track> {
		return trackDao.findAllWithStatus(workflowStatus)
	}

	fun findTracksByIds(ids: List<String>): List<Track> {
		return trackDao.findByIds(ids)
	}

	fun deleteTrack(id: String) {
		trackDao.delete(id)
	}

	/**
	 * Sends each track as FINISH, one after another. Each track whose upload succeeds is marked
	 * UPLOADED. For example, with 3 tracks and 1 success, that 1 is marked and the result holds
	 * 1 TrackInfo.
	 */
	fun uploadTrack(jwt: String, tracks: List<Track>): NetworkBoundData<List<TrackCash.TrackInfo>> {
		val uploadedTracks = ArrayList<TrackCash.TrackInfo>()
		tracks.forEach { track ->
			val trackInfo = uploadRepository.addLivePos(jwt, track.getTrackPosUploadDto(TrackPosUploadDto.TrackState.FINISH)!!)
			if (trackInfo.hasData()) {
				uploadedTracks.add(trackInfo.data!!)
				track.workflowStatus = Track.WorkflowStatus.UPLOADED
				trackDao.saveOrUpdate(track)
			}
		}
		// Zero successes, including an empty list, return ERROR.
		if (uploadedTracks.size == 0) {
			return NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = R.string.errorWhenUploadingLivePoints)
		}
		return NetworkBoundData.create(uploadedTracks, DataStatus.FROM_SERVER)
	}

}
