package at.torvaria.baselibrary.dao.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {

    /** DEFAULT is Gson's reflective mapping, field names as declared. */
    fun create(model: GsonModel): Gson = when (model) {
        GsonModel.DEFAULT -> GsonBuilder().create()
    }
}
