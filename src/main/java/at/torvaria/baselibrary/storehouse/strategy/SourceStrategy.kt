/*
 * Runs a fixed sequence for one data source. Subclasses supply only the loading response, the load
 * and the error mapping, and may adjust a successful response in loaded.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.model.CacheResponseConverter
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.Session
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads from one source off the main thread, or, where allowed, hands back the task's last response while it is
 * fresh. A failing load gives the source's error response.
 */
abstract class SourceStrategy<T>(
    private val useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)?,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: Session<T>
) : Strategy<T>(StorhouseAdapter(), localCacheAge, maxCacheAgeInMs, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    protected abstract fun loading(): Response<T>
    protected abstract suspend fun load(): Response<T>
    protected abstract fun failed(exception: Exception): Response<T>

    /** A successful load, before it is delivered. */
    protected open fun loaded(response: Response<T>) {}

    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {
        prepareExecute()
        // Loading is announced first, even when a cached answer follows right away.
        setLoading(loading())
        val cached = liveData
        // The last response is reused only if it succeeded, holds data and cacheAge is not stale;
        // if any check fails, a real load runs.
        if (useCacheIsPossible && cached != null && cached.isSuccess() && cached.hasData() && !isCacheToStale(cacheAge)) {
            // The reused response is converted to a cache response and delivered without calling
            // loaded, so it is not marked STALE again.
            return CacheResponseConverter.convert(cached).also { setSuccess(it) }
        }
        val response = try {
            // Only load runs on Dispatchers.IO; the status calls before and after stay in the
            // caller's context.
            withContext(Dispatchers.IO) { load() }
        } catch (exception: Exception) {
            // failed turns the exception into the source's error response, so callers always get a
            // Response.
            failed(exception)
        }
        // An error response returned by the handler is handled like a thrown one: it goes to
        // setError and skips loaded.
        if (response.isError()) {
            setError(response)
        } else {
            loaded(response)
            setSuccess(response)
        }
        return response
    }
}
