/*
 * Formats storehouse log events into one-line strings and writes them to Android's Log under the
 * SHLogger tag, acting as the default StorehouseLoggable. Each public callback checks
 * loggingEnabled, then loggerLevel, and then calls a protected print*Log helper that builds the
 * text and returns it for the callback to emit. Error events are written at level error or trace.
 * Debug and success events need level trace and also a true isDebugBuild().
 */
package at.torvaria.baselibrary.storehouse.logger

import android.content.Context
import android.util.Log

import at.torvaria.baselibrary.storehouse.model.BaseResponse

open class GlobalStorehouseLogger(applicationContext: Context): StorehouseLoggable {

    companion object {
    }

    var applicationContext: Context = applicationContext

    val LOGGER_TAG = "SHLogger"

    /**
     * Defaults to error, so at first only error() produces output. Set it to trace to let debug
     * and success through as well.
     */
    var loggerLevel = LoggerLevel.error

    protected var loggingEnabled = true
    /**
     * Chooses between the response's full and short description in success and error lines. False
     * means the short one.
     */
    protected var details = false

    override fun debug(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        message: String
    ) {
        if (!loggingEnabled || !isDebugBuild()) return

        when(loggerLevel) {
            LoggerLevel.trace -> {
                val log = printDebugLog(storehouseLogger, sessionLogger, message)
                Log.d(LOGGER_TAG, log)

            }
            else -> return // -> no debug log
        }
    }

    protected fun printDebugLog(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        message: String
    ): String {
        // A null session prints the literal text null. For example, a null session, system tag
        // Repo and message hi give DEBUG -> Session: null, System: Repo, Message: hi.
        val log = String.format(
            "DEBUG -> Session: %s, System: %s, Message: %s",
            sessionLogger?.loggerTag ?: "null", storehouseLogger.loggerTag, message
        )
        return log
    }

    override fun success(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        livestyle: LivestyleLogger,
        response: BaseResponse
    ) {
        if (!loggingEnabled || !isDebugBuild()) return

        when(loggerLevel) {
            LoggerLevel.trace -> {
                val log = printSuccessLog(storehouseLogger, sessionLogger, livestyle, response, details)
                Log.i(LOGGER_TAG, log)
            }
            else -> return // -> no success log
        }
    }

    protected fun printSuccessLog(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        livestyle: LivestyleLogger,
        response: BaseResponse,
        details: Boolean
    ): String {
        // Both descriptions are resolved through applicationContext. The livestyle part comes from
        // the livestyle logger's printEvent().
        val log = String.format(
            "SUCCESS -> Session: %s, System: %s, Livestyle: %s, Respone: %s",
            sessionLogger?.loggerTag ?: "null", storehouseLogger.loggerTag, livestyle.printEvent(),
            if (details) response.getDescription(applicationContext) else response.getShortDescription(applicationContext)
        )
        return log
    }

    override fun error(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        livestyle: LivestyleLogger,
        response: BaseResponse
    ) {
        if (!loggingEnabled) return

        when (loggerLevel) {
            // Unlike debug and success, this path does not check isDebugBuild(), so errors are
            // logged whenever logging is enabled and the level is error or trace.
            LoggerLevel.error, LoggerLevel.trace -> {
                val log = printErrorLog(storehouseLogger, sessionLogger, livestyle, response, details)
                Log.e(LOGGER_TAG, log)
            }
            else -> return
        }
    }

    protected fun printErrorLog(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        livestyle: LivestyleLogger,
        response: BaseResponse,
        details: Boolean
    ): String {
        val log = String.format(
            "ERROR -> Session: %s, System: %s, Livestyle: %s, Respone: %s",
            sessionLogger?.loggerTag ?: "null", storehouseLogger.loggerTag, livestyle.printEvent(),
            if (details) response.getDescription(applicationContext) else response.getShortDescription(applicationContext)
        )
        return log
    }

    protected fun isDebugBuild(): Boolean = false

}
