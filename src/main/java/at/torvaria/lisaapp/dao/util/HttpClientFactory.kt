/*
 * Builds OkHttp clients that log each request and response line, without headers or bodies,
 * through the class logger at info level.
 */
package at.torvaria.lisaapp.dao.util

import java.util.concurrent.TimeUnit

import mu.KLogger
import mu.KotlinLogging

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HttpClientFactory {

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * The timeout is in seconds and applies only to reads and writes; the connect timeout keeps
     * the OkHttp default.
     */
    fun create(timeout : Long = 30): OkHttpClient{
        var interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger{logger.info { it }} )
        interceptor.level = HttpLoggingInterceptor.Level.BASIC


        return OkHttpClient.Builder()
                .readTimeout(timeout , TimeUnit.SECONDS)
                .writeTimeout(timeout , TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build()
    }
}
