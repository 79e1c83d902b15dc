/*
 * Registers and unregisters this device with a push-notification server, and subscribes it to or
 * unsubscribes it from topics. Each call builds a request from the constructor's deviceId and
 * appName plus an optional token and topic. It runs the matching call on pushNotificationApi
 * synchronously and returns the request it sent only when the server answers with a success status
 * and a body whose result is true. Every other outcome, thrown exceptions included, becomes null.
 * Exceptions are also logged and reported to Crashlytics.
 */
package at.torvaria.baselibrary.repository

import at.torvaria.baselibrary.dao.model.PushNotificationServerRequest

import com.crashlytics.android.Crashlytics

import mu.KLogger
import mu.KotlinLogging

/**
 * deviceId and appName are fixed per instance and go into every request this class sends.
 */
class PushNotificationServerRepository(val pushNotificationApi: PushNotificationServerApiService,
                                       val appName: String,
                                       val deviceId: String
) {

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * Sends the token with no topic; the returned object is the very request that was sent, so
     * callers can read back what was registered.
     */
    fun register(deviceToken: String): PushNotificationServerRequest? {

        try {
            val request = PushNotificationServerRequest(
                    PushNotificationServerRequest.Request(deviceId,
                            deviceToken,
                            appName,
                            null
                    ))

            // execute() blocks the calling thread until the response arrives, and network or
            // parsing errors are thrown into the catch below.
            val response = pushNotificationApi.register(request).execute()

            // A non-success HTTP status gives null without any log entry; only thrown exceptions
            // are logged.
            if(!response.isSuccessful)  {
                return null
            }

            val body = response.body()

            // A missing body, or any result other than true, counts as a rejection and yields
            // null.
            return when(body) {
                null -> null
                else -> when (body.result) {
                    true -> request
                    else -> null
                }
            }

        } catch (ex: Exception) {
            // Callers get the same null as for a rejection, so the log and the Crashlytics report
            // are the only way to tell the two apart.
            logger.error("Error when uploading protocols!", ex);
            Crashlytics.logException(ex);

            return null
        }
    }

    /**
     * Token and topic are both null here, so the server gets only deviceId and appName to identify
     * the registration.
     */
    fun remove(): PushNotificationServerRequest? {

        try {
            val request = PushNotificationServerRequest(
                    PushNotificationServerRequest.Request(deviceId,
                            null,
                            appName,
                            null
                    ))

            val response = pushNotificationApi.remove(request).execute()

            if(!response.isSuccessful)  {
                return null
            }

            val body = response.body()

            return when(body) {
                null -> null
                else -> when (body.result) {
                    true -> request
                    else -> null
                }
            }

        } catch (ex: Exception) {
            logger.error("Error when uploading protocols!", ex)
            Crashlytics.logException(ex)

            return null
        }
    }

    fun subscribeToTopic(deviceToken: String, topicId: String): PushNotificationServerRequest? {

        try {
            val request = PushNotificationServerRequest(
                    PushNotificationServerRequest.Request(deviceId,
                            deviceToken,
                            appName,
                            topicId
                    ))

            // Unlike register, this request carries both the token and the topic id.
            val response = pushNotificationApi.subscribeToTopic(request).execute()

            if(!response.isSuccessful)  {
                return null
            }

            val body = response.body()

            return when(body) {
                null -> null
                else -> when (body.result) {
                    true -> request
                    else -> null
                }
            }

        } catch (ex: Exception) {
            logger.error("Error when uploading protocols!", ex)
            Crashlytics.logException(ex)

            return null
        }
    }

    fun unsubscribeFromTopic(deviceToken: String, topicId: String): PushNotificationServerRequest? {

        try {
            val request = PushNotificationServerRequest(
                    PushNotificationServerRequest.Request(deviceId,
                            deviceToken,
                            appName,
                            topicId
                    ))

            // Builds the same request as subscribeToTopic; only the endpoint called differs.
            val response = pushNotificationApi.unsubscribeFromTopic(request).execute()

            if(!response.isSuccessful)  {
                return null
            }

            val body = response.body()

            return when(body) {
                null -> null
                else -> when (body.result) {
                    true -> request
                    else -> null
                }
            }

        } catch (ex: Exception) {
            logger.error("Error when uploading protocols!", ex)
            Crashlytics.logException(ex)

            return null
        }
    }
}
