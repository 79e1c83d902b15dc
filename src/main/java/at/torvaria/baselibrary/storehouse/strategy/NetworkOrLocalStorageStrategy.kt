/*
 * Combines a local-storage strategy and a network strategy into one strategy that chooses its data
 * source from the network mode. Both inner strategies are built once, from the same handler and
 * the outer session's task. On each run this strategy's adapter is bound to whichever inner
 * strategy runs. executeProcess calls prepareExecute, reports a loading state, runs one or both
 * inner strategies, then reports and returns the chosen response as success or error. A response
 * that is neither success nor error throws IllegalArgumentException.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.model.CacheResponse
import at.torvaria.baselibrary.storehouse.model.DataStatus
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession

import java.util.Date

import kotlinx.coroutines.CoroutineScope

class NetworkOrLocalStorageStrategy<T>(
    handler: StrategyHandler.NetworkOrLocalStorage<T>,
    private val networkMode: NetworkMode,
    useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)? = null,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: NetworkOrLocalStorageSession<T>
) : Strategy<T>(StorhouseAdapter(), localCacheAge, maxCacheAgeInMs, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    /**
     * Gets its own LocalStorageSession that shares only the task of the outer session;
     * useCacheIsPossible is passed only to this inner strategy.
     */
    private val localStorageStrategy = LocalStorageStrategy(
        handler, useCacheIsPossible, localCacheAge, maxCacheAgeInMs, false, false, false, LocalStorageSession(
            session.task, null, null
        )
    )

    /**
     * Also gets a separate session on the same task, and fixed flags in place of the constructor's
     * useLiveDataIfSet, isHandleCallEnabled and isDebuggingEnabled.
     */
    private val networkStrategy = NetworkStrategy(
        handler,
        false,
        localCacheAge,
        maxCacheAgeInMs,
        false,
        true,
        true,
        NetworkSession(session.task, null, null)
    )

    /**
     * Sets the foundation call used to handle the call and returns this strategy
     */
    fun setCallHandler(call: FoundationCall<T?>): Strategy<T> {
        // Replaces any earlier call; returning this lets the setter be chained before execution.
        baseCall = call
        return this
    }

    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {
        // Runs before any setLoading, so the loading state is reported on a prepared strategy.
        super.prepareExecute()
        when (networkMode) {
            is NetworkMode.TryUpdateFromNetwork -> {
                setLoading(NetworkResponse<T>(loadingStatus = LoadingStatus.LOADING))
                // The network is tried first; only a network error leads to the local strategy.
                val networkResult = networkStrategy.bindAdapter(adapter).async(scope).await()
                if (networkResult.isError()) {
                    val localStorageResult = localStorageStrategy.bindAdapter(adapter).async(scope).await()
                    // The local result is reported as it stands, so local data can replace a
                    // network error, while a local error is returned in its place.
                    if (localStorageResult.isError()) {
                        setError(localStorageResult)
                        return localStorageResult
                    } else if (localStorageResult.isSuccess()) {
                        setSuccess(localStorageResult)
                        return localStorageResult
                    } else {
                        throw IllegalArgumentException()
                    }
                } else if (networkResult.isSuccess()) {
                    setSuccess(networkResult)
                    return networkResult
                } else {
                    throw IllegalArgumentException()
                }
            }
            is NetworkMode.ForceUpdateFormNetwork -> {
                setLoading(NetworkResponse<T>(loadingStatus = LoadingStatus.LOADING))
                // Forced mode has no local fallback: the network result is always the one
                // reported.
                val networkResult = networkStrategy.bindAdapter(adapter).async(scope).await()
                if (networkResult.isError()) {
                    setError(networkResult)
                    return networkResult
                } else if (networkResult.isSuccess()) {
                    setSuccess(networkResult)
                    return networkResult
                } else {
                    throw IllegalArgumentException()
                }
            }
            is NetworkMode.Normal -> {
                setLoading(LocalStorageResponse<T>(loadingStatus = LoadingStatus.LOADING))
                // Runs in the current coroutine rather than through async, as the other modes do.
                val localStorageResult = localStorageStrategy.bindAdapter(adapter).executeProcess(scope)
                // Fresh local or cached data is returned without asking the network
                if (localStorageResult.isSuccess()) {
                    // A LocalStorageResponse marked STALE falls through to the network, while any
                    // successful CacheResponse is returned whatever its status.
                    if (localStorageResult is LocalStorageResponse<*> && localStorageResult.dataStatus != DataStatus.STALE) {
                        setSuccess(localStorageResult)
                        return localStorageResult
                    }
                    if (localStorageResult is CacheResponse<*>) {
                        setSuccess(localStorageResult)
                        return localStorageResult
                    }
                }
                // Reached when local storage failed, returned stale data, or succeeded with
                // another response type.
                val networkResult = networkStrategy.bindAdapter(adapter).executeProcess(scope)

                // A failed network request falls back to successful local data
                if (networkResult.isError() && localStorageResult.isSuccess()) {
                    // For example, a stale local success followed by a network error returns the
                    // stale local data as success.
                    setSuccess(localStorageResult)
                    return localStorageResult
                } else if (networkResult.isSuccess()) {
                    setSuccess(networkResult)
                    return networkResult
                } else if (networkResult.isError()) {
                    // When both sources fail, the network error is reported and the local error is
                    // dropped.
                    setError(networkResult)
                    return networkResult
                } else {
                    throw IllegalArgumentException()
                }
            }
        }
    }
}
