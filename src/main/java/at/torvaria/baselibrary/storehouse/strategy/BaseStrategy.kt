/*
 * Base for strategies that run executeProcess in a coroutine and report each response.
 * launchExecute and async both run it on the main dispatcher, in the given scope or in a fresh
 * one. Logging reads its logger and overseer from the session, and prepareExecute resets the
 * live-style logger. Subclasses report through setSuccess, setError and setLoading, which forward
 * to baseCall only when call handling is enabled and baseCall is set, and log success or error
 * only when debugging is enabled.
 */
package at.torvaria.baselibrary.storehouse.strategy

import at.torvaria.baselibrary.storehouse.call.BaseCall
import at.torvaria.baselibrary.storehouse.logger.LivestyleLogger
import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.logger.StorehouseLogger
import at.torvaria.baselibrary.storehouse.logger.error
import at.torvaria.baselibrary.storehouse.logger.success
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.session.BaseSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class BaseStrategy(
  protected var isHandleCallEnabled: Boolean,
  protected var isDebuggingEnabled: Boolean,
  protected var baseSession: BaseSession,
) : Strategization, StrategizationMaker, StorehouseLogger {

  override val loggerTag: String
    get() = super<StorehouseLogger>.loggerTag

  override val lgLivestyleLogger: LivestyleLogger = LivestyleLogger()
  /**
   * Read from the session on each access, so a later change to the session's overseer or logger is
   * picked up.
   */
  override val lgResonsible: StorehouseLoggable?
    get() = baseSession.overseer
  override val lgSessionLogger: SessionLogger?
    get() = baseSession.logger

  protected var baseCall: BaseCall? = null

  override fun prepareExecute() {
    lgLivestyleLogger.reset()
  }

  abstract override suspend fun executeProcess(scope: CoroutineScope): BaseResponse

  /**
   * With a null scope, a new scope on Dispatchers.Main with its own Job is created, so the work is
   * not bound to any caller's lifecycle.
   */
  override fun launchExecute(
    scope: CoroutineScope?,
  ): Job =
    (scope ?: CoroutineScope(Dispatchers.Main + Job())).launch(Dispatchers.Main) { executeProcess(this) }

  override suspend fun async(
    scope: CoroutineScope?,
  ):
      Deferred<out BaseResponse>? =
    (scope ?: CoroutineScope(Dispatchers.Main + Job()))
      .async(Dispatchers.Main) { executeProcess(this) }


  protected fun setSuccess(response: BaseResponse) {
    if (isHandleCallEnabled)
      baseCall?.success(response, storehouseLoggable = this)
    if (isDebuggingEnabled)
      success(response = response)
  }

  protected fun setError(response: BaseResponse) {
    if (isHandleCallEnabled)
      baseCall?.error(response, storehouseLoggable = this)
    if (isDebuggingEnabled)
      error(response = response)
  }

  protected fun setLoading(response: BaseResponse) {
    if (isHandleCallEnabled)
      baseCall?.loading(response, storehouseLoggable = this)
    if (isDebuggingEnabled) {
    }
  }

}
