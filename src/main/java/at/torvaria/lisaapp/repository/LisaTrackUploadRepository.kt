/*
 * Wraps the live position upload in a blocking call and turns its outcome into NetworkBoundData.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.model.TrackPosUploadDto

class LisaTrackUploadRepository(val trackUploadApi: LisaTrackUploadApiService) {

	/**
	 * Runs synchronously and blocks the calling thread. An exception, a non-success response and
	 * an empty body all fall through to the same ERROR result, and the exception is discarded.
	 */
	fun addLivePos(jwt: String, trackUploadDto: TrackPosUploadDto): NetworkBoundData<TrackCash.TrackInfo> {
		try {
			val response = trackUploadApi.addLivePos("Bearer $jwt", trackUploadDto).execute()
			if (response.isSuccessful) {
				val trackInfo = response.body()
				if (trackInfo != null) {
					return NetworkBoundData.create(trackInfo, DataStatus.FROM_SERVER)
				}
			}
		} catch (e: Exception) {
		}
		return NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = R.string.uploadLivePointsFailed)
	}

}
