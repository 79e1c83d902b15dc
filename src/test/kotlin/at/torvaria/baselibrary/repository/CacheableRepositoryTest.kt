/*
 * Tests advancedStagedLoading with a fixed local result and a network lambda that counts its
 * calls. The cached value is always one hour old, so the mode's age window alone decides fresh or
 * stale. The network either answers, returns an error result, or throws as if offline.
 */
package at.torvaria.baselibrary.repository

import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CacheableRepositoryTest {

    /**
     * JUnit makes a new test instance per test, so the counter starts at 0 in each one.
     */
    private var networkCalls = 0

    /**
     * Inner class, so the network lambda can increment networkCalls. Each load gets its own
     * MutableLiveData.
     */
    private inner class Repository : CacheableRepository() {
        fun load(local: NetworkBoundData<String>, network: () -> NetworkBoundData<String>, mode: CacheableMode) =
                advancedStagedLoading(
                        loadFromDao = { local },
                        loadFromNetwork = { networkCalls++; network() },
                        liveData = MutableLiveData(),
                        cacheableMode = mode)
    }

    private val fromServer = { NetworkBoundData.create("server", DataStatus.FROM_SERVER) }
    /**
     * Throws like an offline network; the tests expect this to turn into a fallback result rather
     * than escape load.
     */
    private val networkDown: () -> NetworkBoundData<String> = { throw java.io.IOException("offline") }
    /**
     * One hour old: inside a one-day window, so fresh, and outside a ten-minute window, so stale.
     */
    private val hourOld = Date(Date().time - CacheableRepository.ONE_HOURE_IN_MS)
    private val cached = NetworkBoundData.createSuccessFromLocal("cache", hourOld)

    /**
     * 1 h < 1 day, so the cache is returned and the network lambda never runs.
     */
    @Test
    fun freshCacheIsUsedWithoutTheNetwork() {
        val result = Repository().load(cached, fromServer, CacheableRepository.CacheableMode.Regular(CacheableRepository.ONE_DAY_IN_MS))

        assertEquals("cache", result.data)
        assertEquals(0, networkCalls)
    }

    /**
     * 1 h > 10 min, so the network result replaces the cache and is marked FROM_SERVER.
     */
    @Test
    fun staleCacheIsReplacedFromTheNetwork() {
        val result = Repository().load(cached, fromServer, CacheableRepository.CacheableMode.Regular(CacheableRepository.TEN_MIN_IN_MS))

        assertEquals("server", result.data)
        assertEquals(DataStatus.FROM_SERVER, result.dataStatus)
    }

    /**
     * Two failure forms: a thrown exception under TryUpdateFromNetwork and an error result with
     * code 42 under Regular. Both fall back to the stale cache, and Regular also passes 42 on as
     * networkMessage.
     */
    @Test
    fun networkErrorFallsBackToTheStaleCache() {
        val failed = { NetworkBoundData.error<String>(42) }
        val tryUpdate = Repository().load(cached, networkDown, CacheableRepository.CacheableMode.TryUpdateFromNetwork(CacheableRepository.TEN_MIN_IN_MS))
        val regular = Repository().load(cached, failed, CacheableRepository.CacheableMode.Regular(CacheableRepository.TEN_MIN_IN_MS))

        assertEquals("cache", tryUpdate.data)
        assertEquals(DataStatus.FROM_LOCAL_CACHE_BUT_STALE, tryUpdate.dataStatus)
        assertEquals(DataStatus.FROM_LOCAL_CACHE_BUT_STALE, regular.dataStatus)
        assertEquals(42, regular.networkMessage)
    }

    /**
     * With local NOT_AVAILABLE and a throwing network, no data exists at all, so the result has
     * null data, status NOT_AVAILABLE and counts as an error.
     */
    @Test
    fun noCacheAndNoNetworkIsNotAvailable() {
        val result = Repository().load(NetworkBoundData.createLocalNotAvailab(), networkDown, CacheableRepository.CacheableMode.Regular())

        assertEquals(null, result.data)
        assertEquals(DataStatus.NOT_AVAILABLE, result.dataStatus)
        assertEquals(true, result.isError())
    }
}
