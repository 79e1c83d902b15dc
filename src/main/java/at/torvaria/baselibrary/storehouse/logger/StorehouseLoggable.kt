/*
 * Declares the three logging callbacks a storehouse reporter implements, which the
 * StorehouseLogger extension functions call. Each callback gets the emitting logger and its
 * optional session, and success and error also get the livestyle logger and the response.
 */
package at.torvaria.baselibrary.storehouse.logger

import at.torvaria.baselibrary.storehouse.model.BaseResponse

/**
 * protocol for logging on storehouse. Default implementation in ``GlobalStorehouseLogger``
 */
interface StorehouseLoggable {

    fun debug(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        message: String
    )

    fun success(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        livestyle: LivestyleLogger,
        response: BaseResponse
    )

    fun error(
        storehouseLogger: StorehouseLogger,
        sessionLogger: SessionLogger?,
        livestyle: LivestyleLogger,
        response: BaseResponse
    )
}
