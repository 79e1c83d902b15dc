/*
 * Holds the optional session logger and overseer that strategies read for their logging.
 */
package at.torvaria.baselibrary.storehouse.session

import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable

abstract class BaseSession(
  var logger: SessionLogger?,
  var overseer: StorehouseLoggable?,
)
