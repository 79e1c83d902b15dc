/*
 * Adds a mutable, nullable task of type T on top of the logger and overseer, as the base of the
 * typed session kinds.
 */
package at.torvaria.baselibrary.storehouse.session

import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.task.Task

abstract class Session<T>(
  task: Task<T>?,
  logger: SessionLogger?,
  overseer: StorehouseLoggable?,
) : BaseSession(logger, overseer) {
  public var task: Task<T>? = task
}
