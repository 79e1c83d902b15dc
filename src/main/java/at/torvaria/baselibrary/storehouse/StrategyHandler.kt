/*
 * Interfaces the caller implements to supply data for each strategy kind. The source strategies
 * call them with their adapter and deliver the returned response.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponse
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.SimplyExecuteResponse

/**
 * The loads a caller hands to a session; each runs off the main thread.
 */
class StrategyHandler {

    interface Network<T> {
        suspend fun loadFromNetwork(adapter: StorhouseAdapter<T>): NetworkResponse<T>
    }

    interface LocalStorage<T> {
        suspend fun loadFromLocalStorage(adapter: StorhouseAdapter<T>): LocalStorageResponse<T>
    }

    /**
     * A single implementation supplies both loads; the NetworkMode set on the builder decides
     * their order.
     */
    interface NetworkOrLocalStorage<T> : Network<T>, LocalStorage<T>

    interface Multi<T> {
        /**
         * out T lets the handler return a response for any subtype of T.
         */
        suspend fun finishHandler(adapter: MultiAdapter<T>): MultiResponse<out T>
    }

    /**
     * As a fun interface it can be given as a lambda; StrategyBuilder.SimplyExecute calls load on
     * Dispatchers.IO.
     */
    fun interface SimplyExecute {
        suspend fun load(): SimplyExecuteResponse
    }
}
