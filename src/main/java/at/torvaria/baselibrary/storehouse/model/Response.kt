/*
 * Adds a nullable payload and an optional data age to the status fields of BaseResponse, and is
 * the base of the network, local storage, cache and multi wrappers. Callers test hasData or use
 * withData before touching data, and ask which concrete kind they hold through the is*Response
 * checks. The Factory's public methods build ERROR responses of each kind with no data and no data
 * age.
 */
package at.torvaria.baselibrary.storehouse.model

import android.content.Context

import androidx.annotation.StringRes

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

/**Base Class for the Crowd response wrapper
 *
 * @param data the data you want to wrap as nullable
 * @param loadingStatus what loading status is given
 * @param errorMessage a string resource id for the Error
 * @param error possible [StorehouseError]
 * @param dataAge date since the last update. can be null, if no times set
 */
abstract class Response<T>(
        val data: T? = null,
        override var loadingStatus: LoadingStatus = LoadingStatus.IDLE,
        @StringRes override var errorMessage: Int? = null,
        override var error: StorehouseError? = null,
        val dataAge: Date? = null
) : BaseResponse(loadingStatus, errorMessage, error) {


    /**
     * Renders the status, then the message resolved through the Context or "null", then the error;
     * data and dataAge are left out.
     */
    override fun getDescription(context: Context): String {
        return "(" + this.loadingStatus + ", " +
                (if (this.errorMessage != null) context.getString(this.errorMessage!!) else "null") + ", " +
                this.error + ")"
    }

    override fun getShortDescription(context: Context): String {
        return "(" + this.loadingStatus + ", " +
                (if (this.errorMessage != null) context.getString(this.errorMessage!!) else "null") + ", " +
                this.error + ")"
    }

    fun hasData(): Boolean {
        return this.data != null
    }

    /**
     * These are plain type checks, and a CacheResponse answers false to both isNetworkResponse and
     * isLocalCacheResponse, since it extends Response directly.
     */
    fun isNetworkResponse(): Boolean {
        return this is NetworkResponse<*>
    }

    fun isLocalCacheResponse(): Boolean {
        return this is LocalStorageResponse<*>
    }

    fun isCacheResponse(): Boolean {
        return this is CacheResponse<*>
    }

    /**
     * Runs block only when data is non-null and otherwise returns null without calling it, so a
     * null result may also come from a block that itself returned null.
     */
    fun <R> withData(block: ((T) -> R)): R? {
        if(this.data != null) {
            return block.invoke(this.data)
        }
        return null
    }


    companion object Factory {

        private fun <T> fromNetwork(data: T): NetworkResponse<T> {
            return NetworkResponse(data, LoadingStatus.SUCCESS)
        }

        private fun <T> fromLocalCache(data: T): LocalStorageResponse<T> {
            return LocalStorageResponse(data, DataStatus.IDLE, LoadingStatus.SUCCESS)
        }

        private fun <T> fromCache(data: T): CacheResponse<T> {
            return CacheResponse(data, DataStatus.IDLE, LoadingStatus.SUCCESS)
        }

        private fun <T> fromMulti(data: T): MultiResponse<T> {
            return MultiResponse(data, LoadingStatus.SUCCESS)
        }

        /**
         * Each error factory fixes the status at ERROR and data at null, and the local storage and
         * cache ones also set dataStatus to IDLE.
         */
        fun <T> errorByNetwork(errorMessage: Int? = null, error: StorehouseError? = null): NetworkResponse<T> {
            return NetworkResponse(null, LoadingStatus.ERROR, errorMessage, error)
        }

        fun <T> errorByLocalCache(errorMessage: Int? = null, error: StorehouseError? = null): LocalStorageResponse<T> {
            return LocalStorageResponse(null, DataStatus.IDLE, LoadingStatus.ERROR, errorMessage, error)
        }

        fun <T> errorByCache(errorMessage: Int? = null, error: StorehouseError? = null): CacheResponse<T> {
            return CacheResponse(null, DataStatus.IDLE, LoadingStatus.ERROR, errorMessage, error)
        }

        fun <T> errorByMulti(errorMessage: Int? = null, error: StorehouseError? = null): MultiResponse<T> {
            return MultiResponse(null, LoadingStatus.ERROR, errorMessage, error)
        }
    }

}
