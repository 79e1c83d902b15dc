/*
 * Turns a NetworkResponse, LocalStorageResponse or CacheResponse into a CacheResponse, keeping
 * data, status, error fields and data age.
 */
package at.torvaria.baselibrary.storehouse.model

object CacheResponseConverter {

    /**This will convert your [NetworkResponse] or [LocalStorageResponse] into a [CacheResponse]
     *
     * @return [CacheResponse] - the new Response
     */
    fun <T> convert(value: Response<out T>): CacheResponse<T> {
        // A CacheResponse comes back as the same instance, while other Response subclasses such as
        // MultiResponse fall to the else branch and throw IllegalArgumentException.
        when (value) {
            is CacheResponse<out T> -> return value as CacheResponse<T>
            is NetworkResponse<out T> -> {
                // A network response has no DataStatus, so the result starts at IDLE.
                return CacheResponse(
                        data = value.data,
                        dataStatus = DataStatus.IDLE,
                        loadingStatus = value.loadingStatus,
                        errorMessage = value.errorMessage,
                        error = value.error,
                        dataAge = value.dataAge
                )
            }
            is LocalStorageResponse<out T> -> {
                // Here the source's dataStatus carries over.
                return CacheResponse(
                        data = value.data,
                        dataStatus = value.dataStatus,
                        loadingStatus = value.loadingStatus,
                        errorMessage = value.errorMessage,
                        error = value.error,
                        dataAge = value.dataAge
                )
            }
            else -> throw IllegalArgumentException("illegal argument")
        }
    }

}
