package at.torvaria.baselibrary.dao

import android.content.SharedPreferences

import com.google.gson.Gson

/**
 * Configuration entries as strings in the given SharedPreferences, under their raw keys.
 */
open class BaseSharedPreferencesDao(val pref: SharedPreferences, val gson: Gson) {

    fun saveConfiguration(key: String, json: String) {
        pref.edit().putString(key, json).apply()
    }

    fun getConfiguration(key: String): String? = pref.getString(key, null)

    fun deleteConfiguration(key: String) {
        pref.edit().remove(key).apply()
    }
}
