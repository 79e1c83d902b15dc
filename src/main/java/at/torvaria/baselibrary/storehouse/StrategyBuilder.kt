/*
 * Holds one builder per strategy kind. Each builder takes the caller's handler and session,
 * exposes options as mutable properties, and has build() pass them, along with fixed values, to
 * the matching strategy constructor. SimplyExecute is the exception: it builds no strategy and
 * runs its load directly.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.model.SimplyExecuteResponse
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.MuliSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import at.torvaria.baselibrary.storehouse.session.SimplyExecuteSession
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy
import at.torvaria.baselibrary.storehouse.strategy.LocalStorageStrategy
import at.torvaria.baselibrary.storehouse.strategy.MultiStrategy
import at.torvaria.baselibrary.storehouse.strategy.NetworkMode
import at.torvaria.baselibrary.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.baselibrary.storehouse.strategy.NetworkStrategy
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a session's strategy from its handler; the options are set before build(). Results reach the session's
 * task and, with debugging on, its loggers.
 */
class StrategyBuilder {

    class Network<T>(val handler: StrategyHandler.Network<T>, val session: NetworkSession<T>) {
        var isDebuggingEnabled = false

        /**
         * In the order of SourceStrategy's parameters, this passes no cache reuse, no cache age
         * and no max age, then true for useLiveDataIfSet and isHandleCallEnabled. A network
         * strategy therefore never answers from the task's last response.
         */
        fun build() = NetworkStrategy(handler, false, null, null, true, true, isDebuggingEnabled, session)
    }

    class LocalStorage<T>(val handler: StrategyHandler.LocalStorage<T>, val session: LocalStorageSession<T>) {
        var useCacheIsPossible = false
        /**
         * When set, this is asked for the data's age before the response's own dataAge; a null
         * result also falls back to dataAge.
         */
        var localCacheAge: (() -> Date?)? = null
        var maxCacheAgeInMs: Long? = null
        var isDebuggingEnabled = false

        /**
         * Options are read only when build() runs, so changes made afterwards do not reach the
         * strategy.
         */
        fun build() = LocalStorageStrategy(handler, useCacheIsPossible, localCacheAge, maxCacheAgeInMs, true, true, isDebuggingEnabled, session)
    }

    class NetworkOrLocalStorage<T>(val handler: StrategyHandler.NetworkOrLocalStorage<T>, val session: NetworkOrLocalStorageSession<T>) {
        /**
         * Normal is used unless changed; NetworkMode describes the order in which each mode tries
         * its sources.
         */
        var networkMode: NetworkMode = NetworkMode.Normal
        var useCacheIsPossible = false
        var localCacheAge: (() -> Date?)? = null
        var maxCacheAgeInMs: Long? = null
        var isDebuggingEnabled = false

        /**
         * The same positional order as LocalStorage, with networkMode inserted after the handler.
         */
        fun build() = NetworkOrLocalStorageStrategy(handler, networkMode, useCacheIsPossible, localCacheAge, maxCacheAgeInMs,
            true, true, isDebuggingEnabled, session)
    }

    class Multi<T>(val handler: StrategyHandler.Multi<T>, val session: MuliSession<T>) {
        /** The strategies run in turn, by their keys in the adapter's response list. */
        val registeredStrategies = LinkedHashMap<String, BaseStrategy>()
        var isDebuggingEnabled = false

        /**
         * Multi has no cache options; only debugging is configurable, and both true flags are
         * fixed.
         */
        fun build() = MultiStrategy(handler, registeredStrategies, true, true, isDebuggingEnabled, session)
    }

    class SimplyExecute(val load: StrategyHandler.SimplyExecute, val session: SimplyExecuteSession) {

        /** Runs the load off the main thread; a failing load gives an error response. */
        suspend fun execute(): SimplyExecuteResponse = withContext(Dispatchers.IO) {
            // withContext returns the load's own response, or the error response built below.
            try {
                load.load()
            } catch (exception: Exception) {
                // Any Exception from load is wrapped in a StorehouseError and returned as a
                // response instead of being thrown to the caller.
                BaseResponse.errorBySimplyExecute(error = StorehouseError(exception))
            }
        }
    }
}
