/*
 * Keeps the current call and the bound child adapters, so user info set here reaches that call
 * and, recursively, every bound adapter.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.call.Callable

import java.util.ArrayList

open class StorhouseBaseAdapter {

    private var call: Callable? = null

    private val adapterCollection = ArrayList<StorhouseBaseAdapter>()

    fun bindAdapter(adapter: StorhouseBaseAdapter) {
        adapterCollection.add(adapter)
    }

    fun setUserInfo(info: Map<String, Any>) {
        // Does nothing for the call until prepare has set one.
        call?.isSetUserInfoHandler(info)
        adapterCollection.forEach {
            it.setUserInfo(info)
        }
    }

    open fun prepare(newCall: Callable?) {
        call = newCall
    }

}
