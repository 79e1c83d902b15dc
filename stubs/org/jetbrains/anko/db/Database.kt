// Stand-in for Anko SQLite (org.jetbrains.anko.db), which no registry serves: the members the app calls, on
// android.database.sqlite. Named placeholders ({name}) become "?" and their values are bound as arguments.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1) :
    SQLiteOpenHelper(ctx, name, factory, version) {

    private var users = 0

    @Synchronized
    private fun open(): SQLiteDatabase {
        users++
        return writableDatabase
    }

    @Synchronized
    private fun release() {
        if (--users == 0) close()
    }

    /** Opens the database for [f]; it is closed when its last user leaves. */
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = open()
        try {
            return db.f()
        } finally {
            release()
        }
    }
}

class SqlType(val definition: String) {
    operator fun plus(modifier: SqlType) = SqlType("$definition ${modifier.definition}")
}

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val UNIQUE = SqlType("UNIQUE")
val NOT_NULL = SqlType("NOT NULL")
fun DEFAULT(value: String) = SqlType("DEFAULT $value")

enum class SqlOrderDirection { ASC, DESC }

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val definitions = columns.joinToString { "`${it.first}` ${it.second.definition}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}`$tableName`($definitions)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

private val placeholder = Regex("\\{(\\w+)\\}")

/** "a = {x}" with x to 1 gives "a = ?" and the argument "1". */
private fun bind(where: String, args: Array<out Pair<String, Any?>>): Pair<String, Array<String>> {
    val values = args.toMap()
    val bound = ArrayList<String>()
    val sql = placeholder.replace(where) { match ->
        val name = match.groupValues[1]
        require(values.containsKey(name)) { "no value for {$name}" }
        // Each value, numbers included, is bound as its toString text behind a "?", whereas Anko
        // writes each value straight into the SQL as a quoted string or a numeric literal.
        bound.add(values[name].toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

private fun contentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((column, value) in values) {
        // Any type not listed below, String included, is stored here as its toString text; Anko
        // instead throws IllegalArgumentException for a value type it does not support.
        when (value) {
            null -> putNull(column)
            is Int -> put(column, value)
            is Long -> put(column, value)
            is Double -> put(column, value)
            is Float -> put(column, value)
            is Boolean -> put(column, value)
            is ByteArray -> put(column, value)
            else -> put(column, value.toString())
        }
    }
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, contentValues(values))

fun SQLiteDatabase.replace(tableName: String, vararg values: Pair<String, Any?>): Long =
    replace(tableName, null, contentValues(values))

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (where, bound) = bind(whereClause, args)
    return delete(tableName, where.ifEmpty { null }, bound)
}

fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        code()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val columns: Array<out String>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private val orderBy = ArrayList<String>()
    private var groupBy: String? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply {
        bind(select, args).let { selection = it.first; selectionArgs = it.second }
    }

    fun whereSimple(select: String, vararg args: String) = apply {
        selection = select
        selectionArgs = arrayOf(*args)
    }

    fun groupBy(value: String) = apply { groupBy = value }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC) = apply {
        orderBy.add(if (direction == SqlOrderDirection.DESC) "$value DESC" else value)
    }

    fun <T> exec(f: Cursor.() -> T): T =
        db.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy.joinToString().ifEmpty { null }).use { it.f() }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val values: Array<out Pair<String, Any?>>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply {
        bind(select, args).let { selection = it.first; selectionArgs = it.second }
    }

    fun exec(): Int = db.update(tableName, contentValues(values), selection, selectionArgs)
}
