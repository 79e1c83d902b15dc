package at.torvaria.baselibrary.storehouse.task

import at.torvaria.baselibrary.storehouse.ResponseListener
import at.torvaria.baselibrary.storehouse.model.Response

/**
 * What a session delivers: the last response of its strategies and each event to the listeners added.
 */
class Task<T> {
    var value: Response<T>? = null
        private set
    private val listeners = ArrayList<(ResponseListener<T>) -> Unit>()

    fun addListener(listener: (ResponseListener<T>) -> Unit) {
        listeners.add(listener)
    }

    fun on(event: ResponseListener<T>, response: Response<T>? = null) {
        response?.let { value = it }
        listeners.forEach { it(event) }
    }
}
