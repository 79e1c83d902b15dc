/*
 * Defines the SQLite schema for the local store and hands out one shared helper for it. Anko's
 * ManagedSQLiteOpenHelper opens the database and calls onCreate the first time, or onUpgrade when
 * the stored version is lower than the one given here; both paths end in createTables. Six tables
 * are managed, named by the cache, configuration, feature, waypoint and track classes, and five of
 * them carry a JSON text column.
 */
package at.torvaria.lisaapp.dao.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import at.torvaria.baselibrary.dao.BaseConfigurationDao
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.lisaapp.dao.CacheAllocationInfoDao
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.Waypoint

import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

open class LisaDatabaseHelper(ctx: Context, name: String = "MyDatabase", version: Int = 3) : ManagedSQLiteOpenHelper(ctx, name, null , version) {

    companion object {
        private var instance: LisaDatabaseHelper? = null

        @Synchronized
        fun getInstance(ctx: Context): LisaDatabaseHelper {
            if (instance == null) {
                instance = LisaDatabaseHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
       createTables(db)
    }

    /**
     * Any upgrade drops every table and recreates it empty, so all cached and stored rows are
     * lost; oldVersion and newVersion are not consulted.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        dropTables(db)
        createTables(db)
    }

    /**
     * Drop order does not matter because the schema declares no foreign keys; ifExists makes each
     * drop a no-op for a missing table.
     */
    private fun dropTables(db: SQLiteDatabase)  {
        db.dropTable(CacheAllocationInfoDao.TABLE, true)
        db.dropTable(CacheInfoDao.TABLE, true)
        db.dropTable(BaseConfigurationDao.TABLE, true)
        db.dropTable(LisaFeature.TABLE , true)
        db.dropTable(Waypoint.TABLE , true)
        db.dropTable(Track.TABLE , true)
    }

    /**
     * ifNotExists lets this run on a database where some tables already exist without failing.
     */
    private fun createTables(db: SQLiteDatabase) {

        // No primary key, so the same cache id and key pair can be stored more than once.
        db.createTable(CacheAllocationInfoDao.TABLE, true,
                CacheAllocationInfoDao.COLUMN_CACHE_ID to INTEGER + NOT_NULL,
                CacheAllocationInfoDao.COLUMN_KEY to TEXT + NOT_NULL)

        db.createTable(CacheInfoDao.TABLE, true,
                CacheInfoDao.COLUMN_KEY to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                CacheInfoDao.COLUMN_TIMESTAMP to REAL + NOT_NULL,
                CacheInfoDao.COLUMN_ADDITIONAL_JSON to TEXT)

        db.createTable(BaseConfigurationDao.TABLE, true,
                BaseConfigurationDao.COLUMN_KEY to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                BaseConfigurationDao.COLUMN_ADDITIONAL_JSON to TEXT)

        db.createTable(LisaFeature.TABLE, true,
                LisaFeature.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE + NOT_NULL,
                LisaFeature.COLUMN_JSON to TEXT + NOT_NULL)


        // Rows inserted without a workflow status get 0; the JSON column may be null here, unlike
        // in the feature table.
        db.createTable(Waypoint.TABLE , true ,
                Waypoint.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE + NOT_NULL,
                Waypoint.COLUMN_WORKFLOW_STATUS to INTEGER + NOT_NULL + DEFAULT("0"),
                Waypoint.COLUMN_JSON to TEXT)

        // Track ids are text, while waypoint and feature ids are integers.
        db.createTable(Track.TABLE , true ,
                Track.COLUMN_ID to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                Track.COLUMN_WORKFLOW_STATUS to INTEGER + NOT_NULL + DEFAULT("0"),
                Track.COLUMN_JSON to TEXT)
    }
}
