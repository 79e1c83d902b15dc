package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.CacheResponseConverter
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads from the network, or, where allowed, hands back the task's last response while it is fresh.
 */
class NetworkStrategy<T>(
    private val handler: StrategyHandler.Network<T>,
    private val useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)?,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: NetworkSession<T>
) : Strategy<T>(StorhouseAdapter(), localCacheAge, maxCacheAgeInMs, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {
        prepareExecute()
        setLoading(NetworkResponse(loadingStatus = LoadingStatus.LOADING))
        val cached = liveData
        if (useCacheIsPossible && cached != null && cached.isSuccess() && cached.hasData() && !isCacheToStale(cacheAge)) {
            return CacheResponseConverter.convert(cached).also { setSuccess(it) }
        }
        val response = try {
            withContext(Dispatchers.IO) { handler.loadFromNetwork(adapter) }
        } catch (exception: Exception) {
            Response.errorByNetwork<T>(error = StorehouseError(exception))
        }
        if (response.isError()) setError(response) else setSuccess(response)
        return response
    }
}
