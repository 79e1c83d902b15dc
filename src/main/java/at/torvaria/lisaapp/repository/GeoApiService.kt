/*
 * Declares authenticated Retrofit GET endpoints that return GeoJSON feature collections for a
 * mission's map data, for a mission's user tracks or for a single track. Each call takes the raw
 * Authorization header value and a path id, which Retrofit URL-encodes into the relative path. The
 * Factory combines a caller-supplied OkHttpClient and base URL with a Gson built for the
 * GEOJSON_DESERIALIZE model.
 */
package at.torvaria.lisaapp.repository

import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import com.mapbox.geojson.FeatureCollection
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GeoApiService {

    @GET("lisaAppV2/getGeojson/{missionId}")
    fun getGeojson(@Header("Authorization") jwt: String, @Path("missionId") missionId: Long): Call<FeatureCollection>

    @GET("lisaAppV2/getUserTracks/{missionId}")
    fun getUserTracks(@Header("Authorization") jwt: String, @Path("missionId") missionId: Long): Call<FeatureCollection>

    /**
     * Tracks are addressed by a string id, whereas the other two endpoints take the numeric
     * mission id.
     */
    @GET("lisaAppV2/getTrack/{trackId}")
    fun getTrack(@Header("Authorization") jwt: String, @Path("trackId") trackId: String): Call<FeatureCollection>

    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): GeoApiService {
            val gson = GsonFactory.create(GsonModel.GEOJSON_DESERIALIZE)
            val retrofit = Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(baseUrl)
                    .build()

            return retrofit.create(GeoApiService::class.java)
        }
    }

}
