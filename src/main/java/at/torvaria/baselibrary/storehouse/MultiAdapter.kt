/*
 * Extends the adapter with a per-call map of responses keyed by identifier, which is emptied each
 * time a new call is prepared.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.call.Callable
import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.model.Response

import java.util.LinkedHashMap

open class MultiAdapter<T> : StorhouseAdapter<T>() {

    //region StorhouseAdapter.responseList for internal Session Classes

    var responseList: MutableMap<String, BaseResponse> = LinkedHashMap()

    override fun prepare(newCall: Callable?) {
        super.prepare(newCall)
        responseList.clear()
    }

    /**
     * Returns the earliest inserted entry that is a Response, since LinkedHashMap keeps insertion
     * order; because of erasure, S itself is never checked.
     */
    private fun <S> dissolve() : Response<S> {
        for(entry in this.responseList) {
            return entry.value as? Response<S> ?: continue
        }
        throw IllegalArgumentException()
    }

    private fun <S> dissolve(identifier: String) : Response<S> {
        // An unknown identifier and a non-Response value both throw IllegalArgumentException.
        val obj = this.responseList[identifier] ?: throw IllegalArgumentException()
        return obj as? Response<S> ?: throw IllegalArgumentException()
    }

    //endregion

}
