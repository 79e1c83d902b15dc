/*
 * Base for typed storehouse strategies: it narrows BaseStrategy's call and session to typed forms,
 * works out the age of cached data, and reports results. Success, error and loading reach the call
 * only while isHandleCallEnabled, and the session task as well when useLiveDataIfSet is true.
 * Success and error are also logged when isDebuggingEnabled. Subclasses implement executeProcess,
 * which async runs.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.ResponseListener
import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StorhouseBaseAdapter
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.logger.error
import at.torvaria.baselibrary.storehouse.logger.success
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.Session

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

abstract class Strategy<T>(
    protected var adapter: StorhouseAdapter<T>,
    protected var localCacheAge: (() -> Date?)? = null,
    protected var maxCacheAgeInMs: Long?,
    protected var useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: Session<T>
) : BaseStrategy(isHandleCallEnabled, isDebuggingEnabled, session) {

    /**
     * Null when the base call is missing or is not a FoundationCall; T itself is not checked at
     * runtime.
     */
    val call: FoundationCall<T>?
        get() = baseCall as? FoundationCall<T>

    /**
     * Hard cast: anything other than a Session throws on access.
     */
    val session: Session<T>
        get() = baseSession as Session<T>

    /**
     * Null when the session has no task or its task holds no value yet.
     */
    val liveData: Response<T>?
        get() {
            return session.task?.value
        }

    override fun prepareExecute() {
        super.prepareExecute()
        adapter.prepare(call)
    }

    fun bindAdapter(adapter: StorhouseBaseAdapter): Strategy<T> {
        this.adapter.bindAdapter(adapter)
        return this
    }

    /**
     * The local supplier wins; live data's dataAge is used only when no supplier is set or it
     * returns null.
     */
    protected val cacheAge: Date?
        get() {
            return localCacheAge?.invoke()
                ?: liveData?.dataAge
        }

    /**
     * With a 60000 ms limit, data 90000 ms old is stale and data exactly 60000 ms old is not; a
     * null date or null limit is never stale.
     */
    protected fun isCacheToStale(cacheDate: Date?): Boolean =
        cacheDate != null && maxCacheAgeInMs != null && ((Date().time - cacheDate.time) > maxCacheAgeInMs!!)

    protected fun setSuccess(response: Response<T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) {
                this.session.task?.on(ResponseListener.Success(response, this), response)
            }
            call?.success(response, this)
        }
        if (isDebuggingEnabled) {
            this.success(response)
        }
    }

    protected fun setError(response: Response<T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) {
                this.session.task?.on(ResponseListener.Error(response, this), response)
            }
            call?.error(response, this)
        }
        if (isDebuggingEnabled) {
            this.error(response)
        }
    }

    /**
     * Unlike success and error, loading is never debug-logged.
     */
    protected fun setLoading(response: Response<T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) {
                this.session.task?.on(ResponseListener.Loading(response, this))
            }
            call?.loading(response, this)
        }
    }

    // Runs the process on the main dispatcher, in a fresh scope when none is given.
    override suspend fun async(scope: CoroutineScope?): Deferred<Response<T>> {
        return (scope ?: CoroutineScope(Dispatchers.Main + Job())).async(Dispatchers.Main) {
            executeProcess(this)
        }
    }

    abstract override suspend fun executeProcess(scope: CoroutineScope): Response<T>

}
