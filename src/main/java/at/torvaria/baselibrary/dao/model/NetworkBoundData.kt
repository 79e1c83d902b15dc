package at.torvaria.baselibrary.dao.model

import androidx.annotation.StringRes

import java.util.Date

/**
 * One stage of a load: the data, where it comes from, and how the local (loadingStatus) and the network
 * (networkStatus) load went. A failed network load carries networkStatus ERROR and, if known, a string resource
 * in networkMessage.
 */
data class NetworkBoundData<T>(
        val data: T? = null,
        val localCacheDate: Date? = null,
        val dataStatus: DataStatus? = null,
        val loadingStatus: LoadingStatus? = null,
        val networkStatus: LoadingStatus? = null,
        @StringRes val networkMessage: Int? = null,
        var action: String = "general"
) {

    fun hasData(): Boolean = data != null

    fun isLoading(): Boolean = loadingStatus == LoadingStatus.LOADING

    fun isError(): Boolean = loadingStatus == LoadingStatus.ERROR || networkStatus == LoadingStatus.ERROR

    companion object Factory {

        fun <T> create(data: T?, dataStatus: DataStatus, loadingStatus: LoadingStatus = LoadingStatus.SUCCESS) =
                NetworkBoundData(data = data, dataStatus = dataStatus, loadingStatus = loadingStatus)

        fun <T> error(@StringRes message: Int) = NetworkBoundData<T>(dataStatus = DataStatus.NOT_AVAILABLE,
                networkStatus = LoadingStatus.ERROR, networkMessage = message)

        fun <T> createSuccessFromLocal(data: T? = null, date: Date? = null) = NetworkBoundData(data = data,
                localCacheDate = date, dataStatus = DataStatus.FROM_LOCAL_CACHE, loadingStatus = LoadingStatus.SUCCESS)

        fun <T> createLocalNotAvailab() = NetworkBoundData<T>(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                loadingStatus = LoadingStatus.ERROR)
    }
}
