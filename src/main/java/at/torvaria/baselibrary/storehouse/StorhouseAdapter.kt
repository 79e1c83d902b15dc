package at.torvaria.baselibrary.storehouse

/**
 * Throws ClassCastException when the receiver is not a T.
 */
private inline fun <reified T> Any.cast(): T {
    return this as T
}

private inline fun <reified T> Any.isCast(): Boolean {
    return this is T
}

/**
 * The adapter a strategy hands to its loads; it passes the user info on to the bound adapters and the call.
 */
open class StorhouseAdapter<T> : StorhouseBaseAdapter()
