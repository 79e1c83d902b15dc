package at.torvaria.baselibrary.dao.model

/**
 * Where the data of a NetworkBoundData comes from.
 */
enum class DataStatus {
    FROM_SERVER,
    FROM_LOCAL_CACHE,
    FROM_LOCAL_CACHE_BUT_STALE,
    LOCAL_CACHE_NOT_AVAILABLE,
    NOT_AVAILABLE
}
