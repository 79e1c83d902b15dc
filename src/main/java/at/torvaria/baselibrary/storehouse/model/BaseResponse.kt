/*
 * Holds the status shared by every response wrapper: a mutable loading status, an optional string
 * resource id for an error message and an optional StorehouseError. The is* checks read only the
 * status, the description methods render all three fields, and subclasses supply transform and
 * type.
 */
package at.torvaria.baselibrary.storehouse.model

import android.content.Context

import androidx.annotation.StringRes

import at.torvaria.baselibrary.storehouse.error.StorehouseError

/*
 * Use this wrapper to indicate in which Loading state the
 * retrieving of Data is.
 */

abstract class BaseResponse (
        override var loadingStatus: LoadingStatus,
        @StringRes override var errorMessage: Int?,
        override var error: StorehouseError?
): SHRespondable {


    /**
     * Each check matches one exact status, so an IDLE response answers false to isLoading, isError
     * and isSuccess alike.
     */
    fun isLoading(): Boolean {
        return this.loadingStatus == LoadingStatus.LOADING
    }

    fun isError(): Boolean {
        return this.loadingStatus == LoadingStatus.ERROR
    }

    fun isSuccess(): Boolean {
        return this.loadingStatus == LoadingStatus.SUCCESS
    }

    override fun toString(): String {
        return "(" + this.loadingStatus + ", " + this.errorMessage + ", " + this.error + ")"
    }

    /**
     * The message id is resolved through the given Context, and when it is null the literal text
     * "null" is used, e.g. "(ERROR, null, null)".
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

    abstract fun <S> transform(data: S?): BaseResponse

    abstract override fun type(): String

    companion object Factory {

        private fun <T> fromSimplyExecute(): SimplyExecuteResponse {
            return SimplyExecuteResponse(LoadingStatus.SUCCESS)
        }

        /**
         * Both arguments default to null, so a bare call yields an ERROR response with neither
         * message nor error.
         */
        fun errorBySimplyExecute(errorMessage: Int? = null, error: StorehouseError? = null): SimplyExecuteResponse {
            return SimplyExecuteResponse(LoadingStatus.ERROR, errorMessage, error)
        }
    }
}
