/*
 * Wraps a response together with the strategy that produced it, using one subclass per outcome.
 * Because the class is sealed, a when over Success, Error and Loading covers every case.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.model.Response
import at.torvaria.baselibrary.storehouse.strategy.Strategy

/**
 * The events a strategy hands to its session's task.
 */
sealed class ResponseListener<T>(val response: Response<T>, val strategy: Strategy<T>) {
    class Success<T>(response: Response<T>, strategy: Strategy<T>) : ResponseListener<T>(response, strategy)
    class Error<T>(response: Response<T>, strategy: Strategy<T>) : ResponseListener<T>(response, strategy)
    class Loading<T>(response: Response<T>, strategy: Strategy<T>) : ResponseListener<T>(response, strategy)
}
