package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

/**A Wrapper for Request to the Local Storage
 *
 * @param data the data you want to wrap as nullable
 * @param loadingStatus what loading status is given
 * @param errorMessage a string resource id for the Error
 * @param error possible [StorehouseError]
 * @param dataAge date since the last update. can be null, if no times set
 */
open class LocalStorageResponse<T>(
        data: T? = null,
        var dataStatus: DataStatus = DataStatus.IDLE,
        loadingStatus: LoadingStatus = LoadingStatus.IDLE,
        errorMessage: Int? = null,
        error: StorehouseError? = null,
        dataAge: Date? = null) : Response<T>(data, loadingStatus, errorMessage, error, dataAge) {

    /**
     * isLocalCacheResponse() gives the same answer by class check, not by this tag.
     */
    override fun type(): String {
        return ResponseType.LOCAL_STORAGE.type
    }

    /**
     * The new response always gets DataStatus.IDLE, whatever this one had; loading status, error
     * fields and dataAge are kept.
     */
    override fun <T> transform(data: T?): Response<T> {
        return LocalStorageResponse(data, DataStatus.IDLE, this.loadingStatus, this.errorMessage, this.error, this.dataAge)
    }

}
