/*
 * Declares a Retrofit interface for a push-notification server with four POST endpoints, each
 * sending the same request body type and returning a Call for the same response type. The
 * companion factory builds the implementation from a caller-supplied OkHttpClient and base URL;
 * callers then execute or enqueue the returned Call.
 */
package at.torvaria.baselibrary.repository

import at.torvaria.baselibrary.dao.model.PushNotificationServerRequest
import at.torvaria.baselibrary.dao.model.PushNotificationServerResponce
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface PushNotificationServerApiService {

    /**
     * The path has no leading slash, so Retrofit resolves it under any path segment already
     * present in the base URL.
     */
    @POST("gs_push_notification_server/push/api/v1/device/register")
    fun register(@Body request: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    @POST("gs_push_notification_server/push/api/v1/device/removeDevice")
    fun remove(@Body request: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    @POST("gs_push_notification_server/push/api/v1/topic/subscribeToTopic")
    fun subscribeToTopic(@Body request: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    @POST("gs_push_notification_server/push/api/v1/topic/unsubscribeFromTopic")
    fun unsubscribeFromTopic(@Body request: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    companion object Factory {
        fun create(
                httpClient: OkHttpClient,
                baseUrl: String
        ): PushNotificationServerApiService {


            // Retrofit rejects a base URL that does not end in "/". The GsonFactory instance
            // serializes request bodies and parses responses.
            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.DEFAULT)))
                    .baseUrl(baseUrl)
                    .build().create(PushNotificationServerApiService::class.java)
        }
    }
}
