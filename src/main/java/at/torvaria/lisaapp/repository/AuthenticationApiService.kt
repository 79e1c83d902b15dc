/*
 * Declares the Retrofit endpoints for logging in with credentials and for renewing a token, both
 * answering with a JWT response. The companion Factory builds the implementation on a
 * caller-supplied OkHttpClient and a Gson made for the GENERAL model. The paths are relative, so
 * they resolve beneath the base URL's path, which Retrofit requires to end in a slash.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.lisaapp.dao.model.AuthenticateRequestBody
import at.torvaria.lisaapp.dao.model.JWTResponse
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthenticationApiService {

    @POST("lisaAppV2/authenticate")
    fun authenticate(@Body request: AuthenticateRequestBody) : Call<JWTResponse>

    @POST("lisaAppV2/updateJWT")
    fun updateJWT(@Header("Authorization") jwt: String): Call<JWTResponse>

    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): AuthenticationApiService {
            val gson = GsonFactory.create(GsonModel.GENERAL)
            val retrofit = Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(baseUrl)
                    .build()

            return retrofit.create(AuthenticationApiService::class.java)
        }
    }
}
