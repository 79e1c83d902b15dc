/*
 * Describes the mission and organisation endpoints as a Retrofit interface, and the Factory
 * companion builds its implementation. Each method only creates a Call, and nothing is sent until
 * the caller runs execute or enqueue on it. The jwt argument goes unchanged into the Authorization
 * header, so callers pass the full header value.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface LisaApiService {

	@GET("lisaAppV2/organisations")
	fun organisations(@Header("Authorization") jwt: String): Call<List<LisaOrganisation>>

	@GET("lisaAppV2/userMissions")
	fun userMissions(@Header("Authorization") jwt: String): Call<List<LisaUserMission.Mission>>

	@GET("lisaAppV2/userMissionsState")
	fun userMissionsState(@Header("Authorization") jwt: String): Call<LisaUserMission.MissionState>

	/**
	 * The plural variant returns a list of states, where userMissionsState returns a single one.
	 */
	@GET("lisaAppV2/userMissionsStates")
	fun userMissionsStates(@Header("Authorization") jwt: String): Call<List<LisaUserMission.MissionState>>

	@PUT("lisaAppV2/toggleState/{missionId}")
	fun toggleState(@Header("Authorization") jwt: String, @Path("missionId") missionId: Long): Call<LisaUserMission.MissionState>

	companion object Factory {
		// Retrofit rejects a baseUrl that does not end with a slash, and the relative paths above
		// resolve beneath it.
		fun create(httpClient: OkHttpClient, baseUrl: String): LisaApiService =
				Retrofit.Builder()
						.client(httpClient)
						.addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.GENERAL)))
						.baseUrl(baseUrl)
						.build()
						.create(LisaApiService::class.java)
	}

}
