/*
 * Gives a component a tag, an optional session, a livestyle logger and an optional reporter for
 * logging.
 */
package at.torvaria.baselibrary.storehouse.logger

interface StorehouseLogger {
    val lgLivestyleLogger: LivestyleLogger
    val loggerTag: String
        get() = javaClass.getTag()
    val lgSessionLogger: SessionLogger?
    val lgResonsible: StorehouseLoggable?
}
