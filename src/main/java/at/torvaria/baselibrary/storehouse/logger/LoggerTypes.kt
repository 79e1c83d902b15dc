package at.torvaria.baselibrary.storehouse.logger

/** Names the session in the loggers' output. */
interface SessionLogger {
    val loggerTag: String
}

enum class LoggerLevel {
    error, trace
}

/** How long the current run of a strategy has taken. */
class LivestyleLogger {
    private var start = System.currentTimeMillis()

    fun reset() {
        start = System.currentTimeMillis()
    }

    fun printEvent() = "${System.currentTimeMillis() - start} ms"
}
