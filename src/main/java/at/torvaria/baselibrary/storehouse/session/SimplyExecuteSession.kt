/*
 * Session without a task that carries only logger and overseer; assembling wraps the given
 * SimplyExecute handler with this session in a new StrategyBuilder.SimplyExecute.
 */
package at.torvaria.baselibrary.storehouse.session

import at.torvaria.baselibrary.storehouse.StrategyBuilder
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable

class SimplyExecuteSession(
  logger: SessionLogger?,
  overseer: StorehouseLoggable?,
) :
  BaseSession(logger, overseer) {

  public fun assembling(
    load: StrategyHandler.SimplyExecute,
  ): StrategyBuilder.SimplyExecute =
    StrategyBuilder.SimplyExecute(load = load, session = this)

}
