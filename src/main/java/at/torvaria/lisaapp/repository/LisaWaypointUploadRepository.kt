/*
 * Uploads images and waypoints through LisaTrackUploadApiService and turns each blocking response
 * into NetworkBoundData. uploadImage reads the whole image from a content Uri into memory and
 * wraps it in ProgressRequestBody with the caller's listener. It then sends the image together
 * with its metadata as multipart fields, while addPoint posts a waypoint as JSON. Both methods log
 * exceptions to Crashlytics and return the same ERROR message on any failure.
 */
package at.torvaria.lisaapp.repository

import android.content.Context
import android.net.Uri
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.dao.model.WaypointUploadRespone
import at.torvaria.lisaapp.dao.model.asWaypointUploadDto
import at.torvaria.lisaapp.service.util.ProgressRequestBody
import com.crashlytics.android.Crashlytics
import java.util.Date
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LisaWaypointUploadRepository(val context: Context, val uploadApi: LisaTrackUploadApiService) {

	/**
	 * The string template turns null into the text null, so a missing latitude is sent as "null".
	 */
	private fun createMultipartParam(value: Any?): RequestBody {
		return RequestBody.create(MediaType.parse("multipart/form-data"), "$value")
	}

	fun uploadImage(jwt: String, file: Uri,
	                name: String,
	                description: String,
	                missionId: Long,
	                latitude: Double?,
	                longitude: Double?,
	                listener: (Int) -> Unit): NetworkBoundData<WaypointUploadRespone> {
		try {
			// For example, name trail with a clock of 1500 ms gives trail_1500.jpg. The suffix is
			// .jpg whatever the real content type is.
			val filename = name + "_" + Date().time + ".jpg"
			// openInputStream may return null, and the !! below then throws, which the catch turns
			// into the ERROR result.
			val inputStream = context.contentResolver.openInputStream(file)
			val fileBody = MultipartBody.Part.createFormData("file", filename,
					ProgressRequestBody(inputStream!!.use { it.readBytes() }, listener))
			val response = uploadApi.uploadImage(
					"Bearer $jwt",
					fileBody,
					createMultipartParam(name),
					createMultipartParam(description),
					createMultipartParam(missionId),
					createMultipartParam(latitude),
					createMultipartParam(longitude)).execute()

			if (response.isSuccessful && response.body() != null) {
				// Only the id from the response body is kept in the new WaypointUploadRespone.
				return NetworkBoundData.create(WaypointUploadRespone(response.body()!!.id), DataStatus.FROM_SERVER)
			}
		} catch (e: Exception) {
			Crashlytics.logException(e)
		}
		return NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = R.string.errorWhenUploadingFile)
	}

	fun addPoint(jwt: String, waypoint: Waypoint): NetworkBoundData<WaypointUploadRespone> {
		try {
			val response = uploadApi.addPoint("Bearer $jwt", waypoint.asWaypointUploadDto).execute()
			if (response.isSuccessful) {
				if (response.isSuccessful && response.body() != null) {
					return NetworkBoundData.create(WaypointUploadRespone(response.body()!!.id), DataStatus.FROM_SERVER)
				}
			}
		} catch (e: Exception) {
			Crashlytics.logException(e)
		}
		return NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = R.string.errorWhenUploadingFile)
	}

}
