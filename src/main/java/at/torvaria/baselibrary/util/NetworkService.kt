/*
 * Reads the active network from ConnectivityManager on every access and reports true only for a
 * connected network whose type name is MOBILE or WIFI; any other type, or no active network, gives
 * false.
 */
package at.torvaria.baselibrary.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkService(val ctx: Context) {

    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            connectivityManager.activeNetworkInfo?.let {

                when {
                    it.typeName == "MOBILE" && it.isConnected -> {
                        return true
                    }

                    it.typeName == "WIFI" && it.isConnected -> {
                        return true
                    }

                    else -> {}
                }
            }

            return false
        }

}
