/*
 * How a NetworkBoundData's local or network load went: running, done or failed.
 */
package at.torvaria.baselibrary.dao.model

enum class LoadingStatus {
    LOADING,
    SUCCESS,
    ERROR
}
