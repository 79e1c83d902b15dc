/*
 * Describes the upload endpoints for live track positions, waypoints and images as a Retrofit
 * interface, built with the same Gson configuration as the other services. The Gson converter
 * serialises the bodies of addLivePos and addPoint to JSON, while uploadImage sends a multipart
 * form. The jwt argument goes unchanged into the Authorization header.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.model.TrackPosUploadDto
import at.torvaria.lisaapp.dao.model.WaypointUploadDto
import at.torvaria.lisaapp.dao.model.WaypointUploadRespone
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface LisaTrackUploadApiService {

	@POST("lisaAppV2/addLivePos")
	fun addLivePos(@Header("Authorization") jwt: String, @Body track: TrackPosUploadDto): Call<TrackCash.TrackInfo>

	@POST("lisaAppV2/addPoint")
	fun addPoint(@Header("Authorization") jwt: String, @Body waypoint: WaypointUploadDto): Call<WaypointUploadRespone>

	/**
	 * Each text field is its own RequestBody part, named by its annotation. The file part carries
	 * its own field name and filename, so its annotation must name nothing.
	 */
	@Multipart
	@POST("lisaAppV2/upload")
	fun uploadImage(@Header("Authorization") jwt: String,
	                @Part file: MultipartBody.Part,
	                @Part("name") name: RequestBody,
	                @Part("description") description: RequestBody,
	                @Part("missionId") missionId: RequestBody,
	                @Part("latitude") latitude: RequestBody,
	                @Part("longitude") longitude: RequestBody): Call<WaypointUploadRespone>

	companion object Factory {
		// Builds a new Retrofit instance on every call, and the baseUrl must end with a slash.
		fun create(httpClient: OkHttpClient, baseUrl: String): LisaTrackUploadApiService =
				Retrofit.Builder()
						.client(httpClient)
						.addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.GENERAL)))
						.baseUrl(baseUrl)
						.build()
						.create(LisaTrackUploadApiService::class.java)
	}

}
