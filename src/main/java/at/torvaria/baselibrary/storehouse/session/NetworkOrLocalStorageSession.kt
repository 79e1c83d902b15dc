/*
 * Session holding a typed task; assembling passes a network-or-local-storage handler with this
 * session into a new StrategyBuilder.NetworkOrLocalStorage, so the builder receives the handler
 * along with the task, logger and overseer.
 */
package at.torvaria.baselibrary.storehouse.session

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

class NetworkOrLocalStorageSession<T>(
  task: Task<T>?,
  logger: SessionLogger?,
  overseer: StorehouseLoggable?,
) : Session<T>(task, logger, overseer) {

  public fun assembling(handler: StrategyHandler.NetworkOrLocalStorage<T>): StrategyBuilder.NetworkOrLocalStorage<T> =
    StrategyBuilder.NetworkOrLocalStorage(handler = handler, session = this)

}
