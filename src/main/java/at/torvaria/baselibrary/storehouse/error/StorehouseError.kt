/*
 * A failure reason wrapping an optional exception, printed as its class name and message.
 */
package at.torvaria.baselibrary.storehouse.error

/**
 * Why a load failed.
 */
open class StorehouseError(val exception: Exception? = null) {
    class LoadFromMultiFailed(exception: Exception) : StorehouseError(exception)

    override fun toString() = "${javaClass.simpleName}(${exception?.message})"
}
