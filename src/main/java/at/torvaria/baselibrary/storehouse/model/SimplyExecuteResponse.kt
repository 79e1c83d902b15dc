package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

/**A Wrapper for Request to Network that will respond nothing, just a status
 * <br>
 * The wrapper gives Information like loadingStatus and other Information base on the error handling.
 *
 * */
open class SimplyExecuteResponse(
        loadingStatus: LoadingStatus = LoadingStatus.IDLE,
        errorMessage: Int? = null,
        error: StorehouseError? = null
): BaseResponse(loadingStatus, errorMessage, error) {

    override fun type(): String {
        return ResponseType.SIMPLY_EXECUTE.type
    }

    /**
     * The data argument is ignored; a copy with the same status and error comes back, since this
     * response carries no payload.
     */
    override fun <S> transform(data: S?): SimplyExecuteResponse {
        return SimplyExecuteResponse(this.loadingStatus, this.errorMessage, this.error)
    }
}
