/*
 * Tests the storehouse sessions. Each test builds a strategy from a session and a Loads handler,
 * launches it, waits for Success or Error, then checks the task's stored response and the order of
 * event names. calls records which loads ran and in what order. This shows whether a mode touched
 * local storage, the network or both, and whether a multi run reached its finish handler.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.logger.SessionLogger
import at.torvaria.baselibrary.storehouse.model.DataStatus
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.model.MultiResponse
import at.torvaria.baselibrary.storehouse.model.NetworkResponse
import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.model.SimplyExecuteResponse
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.MuliSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import at.torvaria.baselibrary.storehouse.strategy.NetworkMode
import at.torvaria.baselibrary.storehouse.strategy.Strategy
import at.torvaria.baselibrary.storehouse.task.Task
import at.torvaria.lisaapp.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StorehouseTest {

    /**
     * One hour old, far past the 60 000 ms max cache age set below, so local data of this age
     * counts as stale.
     */
    private val hourAgo = Date(Date().time - 3_600_000)
    /**
     * Shared by every Loads in a test. Tests clear it before runs whose order they check.
     */
    private val calls = mutableListOf<String>()

    /** Local data of the given age, and a network that answers or fails. */
    private inner class Loads(private val localAge: Date = Date(), private val networkFails: Boolean = false) : StrategyHandler.NetworkOrLocalStorage<String> {
        // Local storage always succeeds with "local", dated localAge.
        override suspend fun loadFromLocalStorage(adapter: StorhouseAdapter<String>): LocalStorageResponse<String> {
            calls.add("local")
            return LocalStorageResponse("local", loadingStatus = LoadingStatus.SUCCESS, dataAge = localAge)
        }

        // The call is recorded before the failure, so a failed network attempt still shows up in
        // calls.
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>): NetworkResponse<String> {
            calls.add("network")
            if (networkFails) throw java.io.IOException("offline")
            return NetworkResponse("network", LoadingStatus.SUCCESS, dataAge = Date())
        }
    }

    /** Runs the strategy as a caller would and returns what its task ends with, and the events in order. */
    private fun run(strategy: Strategy<String>, task: Task<String>): Pair<Response<String>, List<String>> {
        // The listener is added before launchExecute so that the first event, "Loading", is not
        // missed.
        val events = mutableListOf<String>()
        task.addListener { events.add(it.javaClass.simpleName) }
        strategy.launchExecute(null)
        // Blocks until the last event is Success or Error. task.value is then the response Task.on
        // stored with that event.
        waitFor { events.lastOrNull().let { it == "Success" || it == "Error" } }
        return task.value!! to events
    }

    /**
     * Local data from Loads() is dated now, so against the 60 s limit it is fresh. With hourAgo it
     * is stale.
     */
    private fun networkOrLocal(mode: NetworkMode, loads: Loads): Response<String> {
        val task = Task<String>()
        val builder = NetworkOrLocalStorageSession(task, SessionLogger("test"), null).assembling(loads)
        builder.networkMode = mode
        builder.maxCacheAgeInMs = 60_000
        return run(builder.build(), task).first
    }

    /**
     * A load that throws comes back as an error response from execute rather than as an exception.
     */
    @Test
    fun simplyExecuteRunsTheLoadAndDeliversItsResponse() = runBlocking {
        val session = Storehouse.getInstance().getSimplyExecute(SessionLogger("test"))

        assertTrue(session.assembling { SimplyExecuteResponse(LoadingStatus.SUCCESS) }.execute().isSuccess())
        assertTrue(session.assembling { throw IllegalStateException() }.execute().isError())
    }

    /**
     * The events must be exactly Loading then Success, with nothing in between.
     */
    @Test
    fun networkSessionDeliversLoadingThenSuccess() {
        val task = Task<String>()
        val (response, events) = run(NetworkSession(task, null, null).assembling(Loads()).build(), task)

        assertEquals("network", response.data)
        assertEquals(listOf("Loading", "Success"), events)
    }

    /**
     * Hour-old local data past the 60 s limit is still delivered, but marked STALE.
     */
    @Test
    fun localStorageSessionMarksStaleData() {
        val task = Task<String>()
        val builder = LocalStorageSession(task, null, null).assembling(Loads(hourAgo))
        builder.maxCacheAgeInMs = 60_000

        assertEquals(DataStatus.STALE, (run(builder.build(), task).first as LocalStorageResponse).dataStatus)
    }

    /**
     * Normal mode: fresh local data ends the run without a network call. Stale data triggers the
     * network. Stale data with a failing network falls back to the local value.
     */
    @Test
    fun normalModeKeepsFreshLocalDataAndReplacesStaleData() {
        assertEquals("local", networkOrLocal(NetworkMode.Normal, Loads()).data)
        assertEquals(listOf("local"), calls)

        calls.clear()
        assertEquals("network", networkOrLocal(NetworkMode.Normal, Loads(hourAgo)).data)
        assertEquals(listOf("local", "network"), calls)
        assertEquals("local", networkOrLocal(NetworkMode.Normal, Loads(hourAgo, networkFails = true)).data)
    }

    /**
     * TryUpdateFromNetwork asks the network even when local data is fresh, and returns the local
     * value only when the network fails.
     */
    @Test
    fun tryUpdateModeFallsBackToLocalData() {
        assertEquals("network", networkOrLocal(NetworkMode.TryUpdateFromNetwork, Loads()).data)
        assertEquals("local", networkOrLocal(NetworkMode.TryUpdateFromNetwork, Loads(networkFails = true)).data)
    }

    /**
     * ForceUpdateFormNetwork never loads local storage. A failing network session gives an error
     * response, and Error is the last event its listener sees.
     */
    @Test
    fun forceUpdateModeUsesTheNetworkOnlyAndAFailureReachesTheErrorListener() {
        assertEquals("network", networkOrLocal(NetworkMode.ForceUpdateFormNetwork, Loads()).data)
        assertEquals(listOf("network"), calls)

        val task = Task<String>()
        val (response, events) = run(NetworkSession(task, null, null).assembling(Loads(networkFails = true)).build(), task)
        assertTrue(response.isError())
        assertEquals("Error", events.last())
    }

    /**
     * The multi strategy runs its registered strategies, then joins their data in finishHandler.
     * The test expects "local" before "network", the order of registration. When one strategy
     * fails, the run ends as an error before finishHandler, so "finish" never appears in calls.
     */
    @Test
    fun multiRunsItsStrategiesInTurnAndAFailingOneEndsTheRun() {
        fun multi(networkFails: Boolean): Response<String> {
            val task = Task<String>()
            val builder = MuliSession(task, null, null).assembling(object : StrategyHandler.Multi<String> {
                override suspend fun finishHandler(adapter: MultiAdapter<String>): MultiResponse<out String> {
                    calls.add("finish")
                    return MultiResponse(adapter.responseList.values.joinToString { (it as Response<*>).data.toString() }, LoadingStatus.SUCCESS)
                }
            })
            // The sub-strategies get their own tasks; only the multi session's task is observed by
            // run.
            builder.registeredStrategies["local"] = LocalStorageSession(Task<String>(), null, null).assembling(Loads()).build()
            builder.registeredStrategies["network"] = NetworkSession(Task<String>(), null, null).assembling(Loads(networkFails = networkFails)).build()
            return run(builder.build(), task).first
        }

        assertEquals("local, network", multi(networkFails = false).data)
        calls.clear()
        assertTrue(multi(networkFails = true).isError())
        assertEquals(listOf("local", "network"), calls)
    }
}
