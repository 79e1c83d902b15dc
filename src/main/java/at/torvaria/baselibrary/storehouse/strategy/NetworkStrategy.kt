/*
 * Fills in SourceStrategy's steps for the network: a LOADING response, loadFromNetwork with this
 * strategy's adapter, and a network error response for any thrown exception. It does not override
 * loaded, so network data is never marked STALE.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import java.util.Date

/**
 * Loads from the network.
 */
class NetworkStrategy<T>(
    private val handler: StrategyHandler.Network<T>,
    useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)?,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: NetworkSession<T>
) : SourceStrategy<T>(useCacheIsPossible, localCacheAge, maxCacheAgeInMs, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    override fun loading() = NetworkResponse<T>(loadingStatus = LoadingStatus.LOADING)

    /**
     * adapter belongs to Strategy; SourceStrategy creates a fresh StorhouseAdapter for each
     * strategy.
     */
    override suspend fun load(): Response<T> = handler.loadFromNetwork(adapter)

    override fun failed(exception: Exception) = Response.errorByNetwork<T>(error = StorehouseError(exception))
}
