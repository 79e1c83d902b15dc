/*
 * Records, per key, when cached data was last fetched and reads it back wrapped in a
 * NetworkBoundData. The time is stored as epoch milliseconds in a double column of the SQLite
 * table cache_info, and each call runs inside Anko's database.use.
 */
package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.dao.model.NetworkBoundData

import com.google.gson.Gson

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.replace
import org.jetbrains.anko.db.select

import java.util.Date

/**
 * When the data cached under a key was last fetched.
 */
class CacheInfoDao(val database: ManagedSQLiteOpenHelper, val gson: Gson) {

    companion object {
        const val TABLE = "cache_info"
        const val COLUMN_KEY = "key"
        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_ADDITIONAL_JSON = "additional_json"
    }

    fun saveCacheInfo(key: String) {
        database.use {
            // Date().time is the current epoch milliseconds. getCacheInfo converts it back with
            // toLong, and whole millisecond values round-trip exactly because a double holds
            // integers up to 2^53.
            replace(TABLE, COLUMN_KEY to key, COLUMN_TIMESTAMP to Date().time.toDouble())
        }
    }

    /** The fetch time as localCacheDate, or "local not available" when the key was never saved. */
    fun getCacheInfo(key: String): NetworkBoundData<String> = database.use {
        select(TABLE, COLUMN_TIMESTAMP).whereArgs("$COLUMN_KEY = {key}", "key" to key).exec {
            // Only the first matching row counts, and the key itself becomes the data, not any
            // cached content.
            if (moveToFirst()) NetworkBoundData.createSuccessFromLocal<String>(key, Date(getDouble(0).toLong()))
            else NetworkBoundData.createLocalNotAvailab<String>()
        }
    }

    fun deleteChacheInfo(key: String) {
        database.use {
            delete(TABLE, "$COLUMN_KEY = {key}", "key" to key)
        }
    }
}
