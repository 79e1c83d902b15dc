package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

/**A Wrapper for Request to multiple Sources (More than 1 Servants)
 * <br>
 * The wrapper gives Information like loadingStatus and other Information base on the error handling.
 *
 * @param data the data you want to wrap as nullable
 * @param loadingStatus what loading status is given
 * @param errorMessage a string resource id for the Error
 * @param error possible [StorehouseError]
 * @param dataAge date since the last update. can be null, if no times set
 */
open class MultiResponse<T>(
        data: T? = null,
        loadingStatus: LoadingStatus = LoadingStatus.IDLE,
        errorMessage: Int? = null,
        error: StorehouseError? = null,
        dataAge: Date? = null) : Response<T>(data, loadingStatus = loadingStatus, errorMessage = errorMessage, error = error, dataAge = dataAge) {

    /**
     * Returns another MultiResponse, so the MULTI type survives a data swap; status, error fields
     * and dataAge stay the same.
     */
    override fun <S> transform(data: S?): Response<S> {
        return MultiResponse(data, this.loadingStatus, this.errorMessage, this.error, this.dataAge)
    }

    /**
     * Not a Network, LocalStorage or Cache response, so CacheResponseConverter.convert rejects it.
     */
    override fun type(): String {
        return ResponseType.MULTI.type
    }
}
