/*
 * A Response variant that also carries a DataStatus; it reports the CACHE type string and defaults
 * to IDLE with no data.
 */
package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

/**This is a combination of [NetworkResponse] and [LocalStorageResponse].
 */
open class CacheResponse<T>(
        data: T? = null,
        var dataStatus: DataStatus = DataStatus.IDLE,
        loadingStatus: LoadingStatus = LoadingStatus.IDLE,
        errorMessage: Int? = null,
        error: StorehouseError? = null,
        dataAge: Date? = null): Response<T>(data, loadingStatus, errorMessage, error, dataAge) {

    override fun type(): String {
        return ResponseType.CACHE.type
    }

    /**
     * Copies every field, dataStatus included, and only swaps in the new data and its type.
     */
    override fun <T> transform(data: T?): Response<T> {
        return CacheResponse(data, this.dataStatus, this.loadingStatus, this.errorMessage, this.error, this.dataAge)
    }
}
