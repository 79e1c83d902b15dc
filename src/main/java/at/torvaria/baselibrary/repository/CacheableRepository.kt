package at.torvaria.baselibrary.repository

import androidx.lifecycle.MutableLiveData

import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData

import com.crashlytics.android.Crashlytics

import java.util.Date

import mu.KLogger
import mu.KotlinLogging

/**
 * Deprecated in favour of Storehouse. Subclasses pass a loader for the local store and one for the
 * network to stagedLoading, advancedStagedLoading or load, and get each stage through a
 * MutableLiveData. maxCacheAgeInMs is the default age limit, one day unless given.
 */
@Deprecated("This class is obsolete, please use Storehouse instead")
open class CacheableRepository(val maxCacheAgeInMs: Long = ONE_DAY_IN_MS) {

    /**
     * Overwritten by stagedLoading and by the TryUpdateFromNetwork and Regular modes.
     * ForceUpdateFromNetwork and load leave it as it was, so it holds whatever the last such call
     * set.
     */
    private var tempMaxCacheAgeInMs: Long = maxCacheAgeInMs

    val logger: KLogger = KotlinLogging.logger {}

    companion object {
        const val TEN_MIN_IN_MS = 600_000L
        const val ONE_HOURE_IN_MS = 3_600_000L
        const val TWO_HOURS_IN_MS = 2 * ONE_HOURE_IN_MS
        /**
         * 24 h * 3,600,000 ms = 86,400,000 ms.
         */
        const val ONE_DAY_IN_MS = 86400_000L
        const val HALD_DAY_IN_MS = 12 * ONE_HOURE_IN_MS
        const val TWO_DAYS_IN_MS = 2 * ONE_DAY_IN_MS
        /**
         * 14 days * 86,400,000 ms.
         */
        const val TWO_WEEKS_IN_MS = 1_209_600_000L
        /** 0.25 Month - one week = 604800000 ms */
        const val ONE_WEEK_IN_MS = 604800_000L
        /** Month = 28 days = 2419200000 ms */
        const val ONE_MONTH_IN_MS = 2419200_000L
        /** three days in ms */
        const val THREE_DAYS_IN_MS = ONE_DAY_IN_MS * 3L

        /**
         * diff > Long.MAX_VALUE is never true, so a cache with this limit is never stale.
         */
        const val FOREVER = Long.MAX_VALUE

    }

    /** Determine the age and compare to maxCacheAgeInMs */
    fun isCacheStale(cacheDate: Date): Boolean {
        val now = Date()
        //The difference between the two dates in milliseconds.
        val diff = now.time - cacheDate.time //result in milliseconds
        // Strict comparison, so an age exactly equal to the limit is still fresh. A cache date in
        // the future gives a negative diff and counts as fresh. Example: cached 25 h ago with a
        // one-day limit gives 90,000,000 > 86,400,000, which is stale.
        return (diff > maxCacheAgeInMs)
    }

    /** Determine the age and compare to given maxCacheAgeInMs param */
    fun isCacheStale(cacheDate: Date, maxCacheAgeInMs: Long): Boolean {
        // The parameter shadows the property, so the instance default is ignored here.
        val now = Date()
        //The difference between the two dates in milliseconds.
        val diff = now.time - cacheDate.time //result in milliseconds
        return (diff > maxCacheAgeInMs)
    }

    /**
     * Strategy -
     * first try to load data from cache (mainly db)
     * show this data via live data to UI.
     * After fist try to load the same data from network and display it again
     *
     * @param loadFromDao - load from local data source e.g. the Dao interface to the local DB
     * @param loadFromNetwork - from remote data source e.g. retrofit webservice
     * @param loadCacheInfo - load the cache info from local data source e.g. the meta-data Dao interface to the local DB
     * @param liveData -  the mutable live data to store the loading status
     * @param maxCacheAgeInMs - cached will be treaded as stale after this time and be reloaded from network
     */
    protected fun <T> stagedLoading(
            loadFromDao: () -> NetworkBoundData<T>,
            loadFromNetwork: () -> NetworkBoundData<T>,
            loadCacheInfo: (() -> NetworkBoundData<String>)? = null,
            liveData: MutableLiveData<NetworkBoundData<T>>,
            forceUpdateFromNetwork: Boolean = false,
            maxCacheAgeInMs: Long = this.maxCacheAgeInMs
    ): NetworkBoundData<T> {

        tempMaxCacheAgeInMs = maxCacheAgeInMs

        //1. notify UI that we're loading
        liveData.postValue(NetworkBoundData(loadingStatus = LoadingStatus.LOADING))

        // Stays null only when forceUpdateFromNetwork skips the local read. The network error
        // handling below uses that to choose between falling back to local data and returning a
        // bare error.
        var dataFromTheLocalStore: NetworkBoundData<T>? = null
        if (!forceUpdateFromNetwork) {
            //2. gets the data from our local store (Dao)
            //    Trigger the local load
            try {
                var dataFromLocalStoreUpdateAt: Date? = null
                dataFromTheLocalStore = loadFromDao()
                if (loadCacheInfo != null) {
                    // A date from loadCacheInfo takes precedence over the data's own
                    // localCacheDate. That field is only the fallback when the info gives null.
                    dataFromLocalStoreUpdateAt = loadCacheInfo()
                            .localCacheDate
                }
                if (dataFromLocalStoreUpdateAt == null) {
                    dataFromLocalStoreUpdateAt = dataFromTheLocalStore.localCacheDate
                }

                //3. notify UI with loaded data from local store
                if (dataFromTheLocalStore.dataStatus == DataStatus.FROM_LOCAL_CACHE) {
                    //4. is the cache date unknown or still fresh?
                    if (dataFromLocalStoreUpdateAt == null
                            || !isCacheStale(dataFromLocalStoreUpdateAt, maxCacheAgeInMs)) {
                        //4.1. yes -> set success state (end)
                        liveData.postValue(dataFromTheLocalStore)
                        //stay with this data!
                        return dataFromTheLocalStore
                    } else {
                        //4.2 no -> set cacheStale state and continue
                        liveData.postValue(dataFromTheLocalStore.copy(
                                dataStatus = DataStatus.FROM_LOCAL_CACHE_BUT_STALE
                        ))
                    }
                }
            } catch (throwable: Throwable) {
                //local store error should have no influence to the network loading!
                logger.error(throwable) { "Error when loading data from local dao!" }
                // A non-null placeholder, so a later network failure still falls back to a
                // NOT_AVAILABLE result rather than a bare error.
                dataFromTheLocalStore = NetworkBoundData(
                        dataStatus = DataStatus.NOT_AVAILABLE,
                        loadingStatus = LoadingStatus.ERROR
                )
                liveData.postValue(dataFromTheLocalStore)
            }
        }

        //5. load data form network and send to it the UI
        var dataFromTheNetwork: NetworkBoundData<T>
        try {
            dataFromTheNetwork = loadFromNetwork()

            if (dataFromTheNetwork.networkStatus == LoadingStatus.ERROR
                    && dataFromTheLocalStore != null) {
                dataFromTheNetwork = dataFromTheLocalStore.copy(
                        dataStatus = if (dataFromTheLocalStore.dataStatus
                                == DataStatus.LOCAL_CACHE_NOT_AVAILABLE) {
                            DataStatus.NOT_AVAILABLE
                        } else {
                            dataFromTheLocalStore.dataStatus
                        },
                        networkMessage = dataFromTheNetwork.networkMessage
                )
            }

        } catch (throwable: Throwable) {
            logger.error(throwable) { "Error when loading data from network!" }
            throwable.printStackTrace()
            // Of the network exception paths, only this one reports to Crashlytics. The private
            // loadFromNetwork only logs.
            Crashlytics.logException(throwable)
            dataFromTheNetwork = if (dataFromTheLocalStore != null) {
                //local store is available
                dataFromTheLocalStore.copy(
                        dataStatus = if (dataFromTheLocalStore.dataStatus
                                == DataStatus.LOCAL_CACHE_NOT_AVAILABLE) {
                            DataStatus.NOT_AVAILABLE
                        } else {
                            dataFromTheLocalStore.dataStatus
                        }
                )
            } else {
                // Reached only when the local read was skipped. All other fields keep their
                // defaults.
                NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            }

        }
        // Always posted last, replacing the LOADING value and any cached value posted earlier.
        liveData.postValue(dataFromTheNetwork)
        return dataFromTheNetwork
    }



    /**
     * Network only, with no cache lookup. Exceptions come back as an error value, never thrown.
     */
    fun <T> load(
            liveData: MutableLiveData<NetworkBoundData<T>>,
            loadFromNetwork: () -> NetworkBoundData<T>
    ): NetworkBoundData<T> {
        //1. notify UI that we're loading
        liveData.postValue(
                NetworkBoundData(loadingStatus = LoadingStatus.LOADING)
        )

        //2. load data form network and send to it the UI
        val data = this.loadFromNetwork(loadFromNetwork)
        liveData.postValue(data)
        return data
    }


    sealed class CacheableMode {
        class ForceUpdateFromNetwork : CacheableMode()
        /**
         * The Long.MAX_VALUE default means cached data is never treated as stale.
         */
        class TryUpdateFromNetwork(val maxCacheAgeInMs: Long=Long.MAX_VALUE) : CacheableMode()
        class Regular(val maxCacheAgeInMs: Long=Long.MAX_VALUE) : CacheableMode()
    }


    /**
     * Strategy -
     * first try to load data from cache (mainly db)
     * show this data via live data to UI.
     * After fist try to load the same data from network and display it again
     *
     * @param loadFromDao - load from local data source e.g. the Dao interface to the local DB
     * @param loadFromNetwork - from remote data source e.g. retrofit webservice
     * @param loadCacheInfo - load the cache info (not the content - only a date) from local data source e.g. the meta-data Dao interface to the local DB
     * @param liveData -  the mutable live data to store the loading status
     * @param action - add additional info for the UI.
     * @param cacheableMode - cache mode (force network update, try update, sd nothing, just use the defaulds)
     */
    protected fun <T> advancedStagedLoading(
            loadFromDao: () -> NetworkBoundData<T>,
            loadFromNetwork: () -> NetworkBoundData<T>,
            loadCacheInfo: (() -> NetworkBoundData<String>)? = null,
            liveData: MutableLiveData<NetworkBoundData<T>>,
            action: String="general",
            cacheableMode: CacheableMode=CacheableMode.Regular()
    ): NetworkBoundData<T> {
        when (cacheableMode) {

            is CacheableMode.ForceUpdateFromNetwork -> {
                //1. notify UI that we're loading
                liveData.postValue(
                        NetworkBoundData(loadingStatus = LoadingStatus.LOADING, action =  action)
                )

                //2. load data form network and send to it the UI
                val data = this.loadFromNetwork(loadFromNetwork)
                liveData.postValue(data)
                return data
            }

            is CacheableMode.TryUpdateFromNetwork -> {
                //1. notify UI that we're loading
                liveData.postValue(
                        NetworkBoundData(loadingStatus = LoadingStatus.LOADING, action =  action)
                )

                tempMaxCacheAgeInMs = cacheableMode.maxCacheAgeInMs

                //2. load data form network and send to it the UI
                val result = this.loadFromNetwork(loadFromNetwork)
                result.action = action

                // Network first. The local store is read only after a network error, and its
                // result then replaces the network error.
                if(result.networkStatus == LoadingStatus.ERROR) {
                    val localData = this.loadFromDao(loadFromDao)
                    localData.action = action
                    // Any other local status falls through, and the network error result is
                    // posted.
                    if (localData.dataStatus == DataStatus.FROM_LOCAL_CACHE) {
                        var dataFromLocalStoreUpdateAt: Date? = null
                        if (loadCacheInfo != null) {
                            dataFromLocalStoreUpdateAt = loadCacheInfo()
                                    .localCacheDate
                        }
                        dataFromLocalStoreUpdateAt = dataFromLocalStoreUpdateAt
                                ?: localData.localCacheDate

                        //4. is the cache date known and stale?
                        if (dataFromLocalStoreUpdateAt != null
                                && isCacheStale(dataFromLocalStoreUpdateAt, cacheableMode.maxCacheAgeInMs)) {
                            //4.2 yes -> set cacheStale state
                            val errData = localData.copy(
                                    dataStatus = DataStatus.FROM_LOCAL_CACHE_BUT_STALE
                            )
                            liveData.postValue(errData)
                            return  errData
                        }else{
                            //4.1. no -> set success state (end)
                            liveData.postValue(localData)
                            //stay with this data!
                            return localData
                        }
                    }
                }

                liveData.postValue(result)
                return result

            }

            is CacheableMode.Regular -> {
                //1. notify UI that we're loading
                liveData.postValue(
                        NetworkBoundData(loadingStatus = LoadingStatus.LOADING, action =  action)
                )

                tempMaxCacheAgeInMs = cacheableMode.maxCacheAgeInMs

                //2. gets the data from our local store (Dao)
                var dataFromTheLocalStore: NetworkBoundData<T>
                // Exceptions are caught in the wrapper and come back as LOCAL_CACHE_NOT_AVAILABLE,
                // never thrown.
                dataFromTheLocalStore = this.loadFromDao(loadFromDao)
                dataFromTheLocalStore.action = action
                if (dataFromTheLocalStore.dataStatus == DataStatus.FROM_LOCAL_CACHE) {
                    var dataFromLocalStoreUpdateAt: Date? = null
                    if (loadCacheInfo != null) {
                        dataFromLocalStoreUpdateAt = loadCacheInfo()
                                .localCacheDate
                    }
                    dataFromLocalStoreUpdateAt = dataFromLocalStoreUpdateAt
                            ?: dataFromTheLocalStore.localCacheDate

                    //4. is the cache date unknown or still fresh?
                    if (dataFromLocalStoreUpdateAt == null
                            || !isCacheStale(dataFromLocalStoreUpdateAt, cacheableMode.maxCacheAgeInMs)) {
                        //4.1. yes -> set success state (end)
                        liveData.postValue(dataFromTheLocalStore)
                        //stay with this data!
                        return dataFromTheLocalStore
                    } else {
                        //4.2 no -> set cacheStale state and continue
                        dataFromTheLocalStore = dataFromTheLocalStore.copy(
                                dataStatus = DataStatus.FROM_LOCAL_CACHE_BUT_STALE
                        )
                    }
                }

                //5. load data form network and send to it the UI
                var result: NetworkBoundData<T>

                result = this.loadFromNetwork(loadFromNetwork)
                result.action = action

                if (result.networkStatus == LoadingStatus.ERROR) {
                    // Fresh local data already returned above, so this copy is stale, missing or a
                    // local error result, with the network's message.
                    result = dataFromTheLocalStore.copy(
                            dataStatus = if (dataFromTheLocalStore.dataStatus
                                    == DataStatus.LOCAL_CACHE_NOT_AVAILABLE) {
                                DataStatus.NOT_AVAILABLE
                            } else {
                                dataFromTheLocalStore.dataStatus
                            },
                            networkMessage = result.networkMessage
                    )

                }

                liveData.postValue(result)
                return result
            }
        }
    }

    private fun <T> loadFromNetwork(source: () -> NetworkBoundData<T>): NetworkBoundData<T> {
        return try {
            source()
        } catch (throwable: Throwable) {
            logger.error(throwable) { "Error when loading data from network!" }

            // Returns no payload, so callers fall back to local data when they have it.
            NetworkBoundData(
                    dataStatus = DataStatus.NOT_AVAILABLE,
                    networkStatus = LoadingStatus.ERROR
            )
        }
    }

    private fun <T> loadFromDao(source: () -> NetworkBoundData<T>): NetworkBoundData<T> {

        return try {
            source()
        }  catch (throwable: Throwable) {
            logger.error(throwable) { "Error when loading data from local dao!" }

            // LOCAL_CACHE_NOT_AVAILABLE lets callers tell a failed local read apart. The fallback
            // maps it to NOT_AVAILABLE.
            NetworkBoundData(
                    dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                    loadingStatus = LoadingStatus.ERROR
            )
        }
    }

}
