/*
 * Lazily creates one process-wide Storehouse and builds session objects from it. Each new session
 * is handed an optional task, an optional logger and the current overseer. Only getSimplyExecute
 * is reachable from outside; the other factories are private.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.logger.StorehouseLoggable
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.MuliSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import at.torvaria.baselibrary.storehouse.session.SimplyExecuteSession
import at.torvaria.baselibrary.storehouse.task.Task

class Storehouse {

    companion object {
        private var obj : Storehouse? = null
        fun getInstance() : Storehouse {
            // The first call creates the instance and stores it in obj; every later call returns
            // that same object.
            return obj ?: Storehouse().apply {
                obj = this
            }
        }
    }

    /**
     * Read when a session is built, so assigning a different overseer later does not change
     * sessions already created.
     */
    var overseer : StorehouseLoggable? = null

    // region SessionELements Calls

    private fun <T> getNetworkOrLocalStorage(task: Task<T>? = null, logger: SessionLogger? = null) : NetworkOrLocalStorageSession<T> {
        return NetworkOrLocalStorageSession(
            task,
            logger,
            overseer
        )
    }

    private fun <T> getNetwork(task: Task<T>? = null, logger: SessionLogger? = null)  : NetworkSession<T> {
        return NetworkSession(
            task,
            logger,
            overseer
        )
    }

    private fun <T> getLocalStorage(task: Task<T>? = null, logger: SessionLogger? = null)  : LocalStorageSession<T> {
        return LocalStorageSession(
            task,
            logger,
            overseer
        )
    }

    /**
     * Takes no task, unlike the other factories, so the session gets only the logger and the
     * overseer.
     */
    fun getSimplyExecute(logger: SessionLogger? = null)  : SimplyExecuteSession {
        return SimplyExecuteSession(
            logger,
            overseer
        )
    }

    private fun <T> multi(task: Task<T>? = null, logger: SessionLogger? = null)  : MuliSession<T> {
        return MuliSession(
            task,
            logger,
            overseer
        )
    }

    // endregion

}
