/*
 * Describes the user and member detail endpoints as a Retrofit interface, which Factory creates
 * with the shared Gson configuration. The jwt argument goes unchanged into the Authorization
 * header.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.lisaapp.dao.model.MemberDetails
import at.torvaria.lisaapp.dao.model.UserDetails
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header

interface UserApiService {

	@GET("lisaAppV2/userDetails")
	fun userDetails(@Header("Authorization") jwt: String): Call<UserDetails>

	@GET("lisaAppV2/memberDetails")
	fun memberDetails(@Header("Authorization") jwt: String): Call<MemberDetails>

	companion object Factory {
		// The baseUrl must end with a slash, or Retrofit rejects it while building.
		fun create(httpClient: OkHttpClient, baseUrl: String): UserApiService =
				Retrofit.Builder()
						.client(httpClient)
						.addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.GENERAL)))
						.baseUrl(baseUrl)
						.build()
						.create(UserApiService::class.java)
	}

}
