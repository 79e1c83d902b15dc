/*
 * Fills in SourceStrategy's steps for the local storage. The handler's loadFromLocalStorage is the
 * load, a thrown exception becomes a local-cache error response, and a successful response is
 * checked for age before it is delivered.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.DataStatus
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import java.util.Date

/**
 * Loads from the local storage; data older than maxCacheAgeInMs comes back marked STALE.
 */
class LocalStorageStrategy<T>(
    private val handler: StrategyHandler.LocalStorage<T>,
    useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)?,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: LocalStorageSession<T>
) : SourceStrategy<T>(useCacheIsPossible, localCacheAge, maxCacheAgeInMs, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    override fun loading() = LocalStorageResponse<T>(loadingStatus = LoadingStatus.LOADING)

    override suspend fun load(): Response<T> = handler.loadFromLocalStorage(adapter)

    override fun failed(exception: Exception) = Response.errorByLocalCache<T>(error = StorehouseError(exception))

    override fun loaded(response: Response<T>) {
        // Only a LocalStorageResponse is checked, so other response types pass through unchanged.
        // The age comes from localCacheAge when it is set and yields a date, and otherwise from
        // the response's dataAge.
        if (response is LocalStorageResponse && isCacheToStale(localCacheAge?.invoke() ?: response.dataAge)) {
            // The response is still delivered as a success; STALE only marks it, since
            // SourceStrategy calls loaded just before setSuccess.
            response.dataStatus = DataStatus.STALE
        }
    }
}
