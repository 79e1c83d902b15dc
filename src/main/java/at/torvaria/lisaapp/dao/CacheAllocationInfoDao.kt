package at.torvaria.lisaapp.dao

import android.database.Cursor

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper

import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert

/**
 * Which objects of [table] (by [idColumn]) are cached under a key.
 */
open class CacheAllocationInfoDao(val database: LisaDatabaseHelper, private val table: String, private val idColumn: String) {

    companion object {
        const val TABLE = "cache_allocation_info"
        const val COLUMN_CACHE_ID = "cache_id"
        const val COLUMN_KEY = "key"
    }

    /** Forgets the key and deletes its objects. */
    fun deleteAllocationInfo(key: String) {
        database.use {
            execSQL("DELETE FROM $table WHERE $idColumn IN (SELECT $COLUMN_CACHE_ID FROM $TABLE WHERE $COLUMN_KEY = ?)", arrayOf(key))
            delete(TABLE, "$COLUMN_KEY = {key}", "key" to key)
        }
    }

    fun saveAllocationInfo(key: String, id: Int) {
        database.use {
            insert(TABLE, COLUMN_CACHE_ID to id, COLUMN_KEY to key)
        }
    }

    /** Hands [handler] a cursor over the given columns of the key's objects. */
    fun findAllocationObjects(key: String, columns: Array<String>, handler: (Cursor) -> Unit) {
        database.use {
            rawQuery("SELECT ${columns.joinToString()} FROM $table JOIN $TABLE ON $idColumn = $COLUMN_CACHE_ID WHERE $COLUMN_KEY = ?",
                    arrayOf(key)).use(handler)
        }
    }
}
