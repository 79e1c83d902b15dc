package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

/** What a strategy runs. */
interface Strategization {
    fun prepareExecute()
    suspend fun executeProcess(scope: CoroutineScope): BaseResponse
}

/** How a strategy is started: launched, or awaited. */
interface StrategizationMaker {
    fun launchExecute(scope: CoroutineScope?): Job
    suspend fun async(scope: CoroutineScope?): Deferred<out BaseResponse>?
}

sealed class NetworkMode {
    /** Network first, the local storage when the network fails. */
    object TryUpdateFromNetwork : NetworkMode()
    /** Network only. */
    object ForceUpdateFormNetwork : NetworkMode()
    /** Local storage first, unless stale; then the network, falling back to the local data. */
    object Normal : NetworkMode()
}
