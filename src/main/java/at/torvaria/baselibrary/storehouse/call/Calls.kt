package at.torvaria.baselibrary.storehouse.call

import at.torvaria.baselibrary.storehouse.logger.StorehouseLogger
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.strategy.Strategy

/** Receives the user info an adapter is given. */
interface Callable {
    fun isSetUserInfoHandler(info: Map<String, Any>)
}

/** The call handler of a strategy: it is told of each loading, success and error response. */
open class BaseCall {
    open fun success(response: BaseResponse, storehouseLoggable: StorehouseLogger) {}
    open fun error(response: BaseResponse, storehouseLoggable: StorehouseLogger) {}
    open fun loading(response: BaseResponse, storehouseLoggable: StorehouseLogger) {}
}

/** A call handler for the typed responses of a strategy. */
open class FoundationCall<T> : BaseCall(), Callable {
    open fun success(response: Response<T>, strategy: Strategy<T>) {}
    open fun error(response: Response<T>, strategy: Strategy<T>) {}
    open fun loading(response: Response<T>, strategy: Strategy<T>) {}
    override fun isSetUserInfoHandler(info: Map<String, Any>) {}
}
