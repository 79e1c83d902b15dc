/*
 * Contract for every response wrapper: a description resolved through a Context, a type string,
 * and mutable status and error fields.
 */
package at.torvaria.baselibrary.storehouse.model

import android.content.Context

import at.torvaria.baselibrary.storehouse.error.StorehouseError

interface SHRespondable {
    fun getDescription(context: Context): String
    fun getShortDescription(context: Context): String
    fun type(): String

    var loadingStatus: LoadingStatus
    var errorMessage: Int?
    var error: StorehouseError?
}
