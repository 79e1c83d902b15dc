/*
 * Awaits a set of keyed sub-strategies in turn, gathers their responses into a map on the
 * MultiAdapter, then lets a caller-supplied handler combine them into one response. Loading, error
 * and success states are reported through the base class around this flow. The first failing
 * sub-strategy ends the run and becomes the overall result.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.MultiAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.call.FoundationCall
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.session.MuliSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MultiStrategy<T>(
        var finishHandling: StrategyHandler.Multi<T>,
        var registeredStrategies: Map<String, BaseStrategy>,
        useLiveDataIfSet: Boolean,
        isHandleCallEnabled: Boolean,
        isDebuggingEnabled: Boolean,
        session: MuliSession<T>
) : Strategy<T>(
        MultiAdapter(),
        null,
        null,
        useLiveDataIfSet,
        isHandleCallEnabled,
        isDebuggingEnabled,
        session
) {

    /**
     * Stores the call in baseCall and returns this so it can be chained after construction.
     */
    fun setCallHandler(call: FoundationCall<T>): Strategy<T> {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(scope: CoroutineScope): Response<T> {
        prepareExecute()
        setLoading(LocalStorageResponse<T>(loadingStatus = LoadingStatus.LOADING))
        val responseList = mutableMapOf<String, BaseResponse>()
        // Runs in the map's iteration order; an error returns at once, so later strategies are not
        // awaited and the adapter's map is never set.
        registeredStrategies.forEach { (key, strategy) ->
            val result = strategy.async(scope)!!.await()
            if (result.isError()) {
                // Converts the sub-strategy's error into this strategy's Response type before
                // reporting it.
                val errorResponse = result.transform(null) as Response<T>
                setError(errorResponse)
                return errorResponse
            }
            responseList[key] = result
        }
        (adapter as MultiAdapter<T>).responseList = responseList
        // The handler runs on the IO dispatcher, keeping the caller's other context elements.
        val dataFromNetwork = withContext(scope.coroutineContext + Dispatchers.IO) { finishHandlingAction() } as Response<T>
        if (dataFromNetwork.isError()) {
            setError(dataFromNetwork)
            return dataFromNetwork
        }
        // A response that is neither error nor success throws.
        if (!dataFromNetwork.isSuccess()) {
            throw IllegalArgumentException()
        }
        setSuccess(dataFromNetwork)
        return dataFromNetwork
    }

    /**
     * Handler exceptions are caught and wrapped, so executeProcess sees an error response instead.
     */
    internal suspend fun finishHandlingAction(): MultiResponse<out T> =
            try {
                finishHandling.finishHandler(adapter as MultiAdapter<T>)
            } catch (exception: Exception) {
                Response.Factory.errorByMulti(null, StorehouseError.LoadFromMultiFailed(exception))
            }
}
