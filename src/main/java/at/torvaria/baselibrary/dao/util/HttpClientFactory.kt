/*
 * Builds OkHttp clients whose read and write timeouts share one value in seconds, defaulting to
 * 30, while the connect timeout keeps OkHttp's default.
 */
package at.torvaria.baselibrary.dao.util

import mu.KLogger
import mu.KotlinLogging
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClientFactory {

    val logger: KLogger = KotlinLogging.logger {}

    fun create(timeout: Long = 30) : OkHttpClient {
        logger.info("afsdf", "asdfasdf")
        return OkHttpClient.Builder()
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .build()
    }
}
