/*
 * Stores configuration strings in the SQLite table configuration, one per key, through Anko's
 * database helper; each method runs inside database.use, which opens the database for the block
 * and releases it afterwards, so callers need no open or close step.
 */
package at.torvaria.baselibrary.dao

import com.google.gson.Gson

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.replace
import org.jetbrains.anko.db.select

/**
 * Configuration entries as JSON strings, one row per key.
 */
open class BaseConfigurationDao(val database: ManagedSQLiteOpenHelper, val gson: Gson) {

    companion object {
        const val TABLE = "configuration"
        const val COLUMN_KEY = "key"
        const val COLUMN_ADDITIONAL_JSON = "additional_json"
    }

    fun saveConfiguration(key: String, json: String) {
        database.use {
            // Anko's replace runs SQLite's INSERT OR REPLACE with the key and JSON columns.
            replace(TABLE, COLUMN_KEY to key, COLUMN_ADDITIONAL_JSON to json)
        }
    }

    fun getConfiguration(key: String): String? = database.use {
        // {key} is filled from the "key" pair as a bound argument, not pasted into the SQL text.
        select(TABLE, COLUMN_ADDITIONAL_JSON).whereArgs("$COLUMN_KEY = {key}", "key" to key).exec {
            // Only the first matching row is read; no row gives null.
            if (moveToFirst()) getString(0) else null
        }
    }

    fun deleteConfiguration(key: String) {
        database.use {
            delete(TABLE, "$COLUMN_KEY = {key}", "key" to key)
        }
    }
}
