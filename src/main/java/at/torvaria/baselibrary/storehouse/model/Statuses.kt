/*
 * Status enums for storehouse responses; ResponseType pairs each source with a lowercase name.
 */
package at.torvaria.baselibrary.storehouse.model

enum class LoadingStatus {
    IDLE, LOADING, SUCCESS, ERROR
}

enum class DataStatus {
    IDLE, STALE
}

enum class ResponseType(val type: String) {
    NETWORK("network"), LOCAL_STORAGE("local_storage"), CACHE("cache"), MULTI("multi"), SIMPLY_EXECUTE("simply_execute")
}
