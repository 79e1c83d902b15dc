package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

/**A Wrapper for Request to Network
 * <br>
 * The wrapper gives Information like loadingStatus and other Information base on the error handling.
 *
 * @param data the data you want to wrap as nullable
 * @param loadingStatus what loading status is given
 * @param errorMessage a string resource id for the Error
 * @param error possible [StorehouseError]
 * @param dataAge date since the last update. can be null, if no times set
 */
open class NetworkResponse<T>(
        data: T? = null,
        loadingStatus: LoadingStatus = LoadingStatus.IDLE,
        errorMessage: Int? = null,
        error: StorehouseError? = null,
        dataAge: Date? = null) : Response<T>(data, loadingStatus, errorMessage, error, dataAge) {


    /**
     * Only data is replaced; status, error fields and dataAge stay as on this response.
     */
    override fun <S> transform(data: S?): Response<S> {
        return NetworkResponse(data, this.loadingStatus, this.errorMessage, this.error, this.dataAge)
    }

    /**
     * CacheResponseConverter turns this into a CacheResponse with dataStatus IDLE.
     */
    override fun type(): String {
        return ResponseType.NETWORK.type
    }

}
