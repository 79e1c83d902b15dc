/*
 * Caches map features as JSON text, one row per id, and links each id to a cache key through the
 * base class's allocation records. Saving clears the key's links, then records each id under the
 * key and writes its serialized feature in one transaction. Reads select only the JSON column and
 * parse each row, skipping rows that fail instead of failing the whole list.
 */
package at.torvaria.lisaapp.dao

import android.database.Cursor

import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.TrackFeature
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.mapbox.geojson.Feature

import mu.KLogging

import org.jetbrains.anko.db.replace
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.db.update

/**
 * Writes use gsonServiceObjectSerialize and reads use gsonServiceObjectDeserialize, which are
 * passed in as separate instances.
 */
class LisaFeatureDao(
        database: LisaDatabaseHelper,
        val gsonServiceObjectDeserialize: Gson,
        val gsonServiceObjectSerialize: Gson
) : CacheAllocationInfoDao(database, LisaFeature.TABLE, LisaFeature.COLUMN_ID) {

    companion object : KLogging()

    /**
     * Deletes every row of the feature table but nothing in the allocation table, so key links
     * stay as they are.
     */
    fun deleteAll() {
        database.use {
            delete(LisaFeature.TABLE, null, null)
        }
    }

    fun deleteByKey(key: String) {
        deleteAllocationInfo(key)
    }

    /**
     * Collects the features allocated to the key through the base class lookup; it returns an
     * empty list when nothing matches.
     */
    fun findFeatureByKey(key: String): List<Feature> {
        return mutableListOf<Feature>()
                .also { target ->
                    findAllocationObjects(
                            key,
                            arrayOf(LisaFeature.COLUMN_JSON)
                    ) { cursor ->
                        while (cursor.moveToNext()) {
                            extractCursor(cursor)?.also { target.add(it) }
                        }
                    }
                }
    }

    fun findFeatureByIdWithKey(key: String, id: Long): List<Feature> {
        return mutableListOf<Feature>()
                .also { target ->
                    database.use {
                        // Joins the two tables in the WHERE clause; grouping by the fixed id folds
                        // every matching join row into one, so the list holds at most one feature.
                        select(
                                "${LisaFeature.TABLE}, ${CacheAllocationInfoDao.TABLE}",
                                LisaFeature.COLUMN_JSON
                        ).whereArgs("${LisaFeature.COLUMN_ID} == {it} AND ${LisaFeature.COLUMN_ID} == ${CacheAllocationInfoDao.COLUMN_CACHE_ID} AND ${CacheAllocationInfoDao.COLUMN_KEY} == {key}",
                                "it" to id, "key" to key
                        ).groupBy(
                                LisaFeature.COLUMN_ID
                        ).exec {
                            while (moveToNext()) {
                                extractCursor(this)?.also { target.add(it) }
                            }
                        }
                    }
                }
    }

    fun saveLisaFeature(collection: List<LisaFeature>, key: String) {
        // Runs before and outside the transaction, so the key's old links are gone before the new
        // set is written.
        deleteByKey(key)
        database.use {
            transaction {
                collection.forEach {
                    saveAllocationInfo(key, it.id)
                    // replace overwrites any row with the same id, so a feature saved under
                    // several keys keeps the JSON from the latest save.
                    replace(
                            LisaFeature.TABLE,
                            LisaFeature.COLUMN_ID to it.id,
                            LisaFeature.COLUMN_JSON to gsonServiceObjectSerialize.toJson(it.feature)
                    )
                }
            }
        }
    }

    fun saveTrackFeature(collection: List<TrackFeature>, key: String) {
        // Same steps as saveLisaFeature, applied to track features.
        deleteByKey(key)
        database.use {
            transaction {
                collection.forEach {
                    saveAllocationInfo(key, it.id)
                    replace(
                            LisaFeature.TABLE,
                            LisaFeature.COLUMN_ID to it.id,
                            LisaFeature.COLUMN_JSON to gsonServiceObjectSerialize.toJson(it.feature)
                    )
                }
            }
        }
    }


    private fun update(feature: LisaFeature) {
        database.use {
            update(LisaFeature.TABLE,
                    LisaFeature.COLUMN_ID to feature.id,
                    LisaFeature.COLUMN_JSON to gsonServiceObjectSerialize.toJson(feature)
            ).whereArgs("${LisaFeature.COLUMN_ID} = {id} ",
                    "id" to feature.id
            ).exec()
        }
    }

    private fun extractCursor(cursor: Cursor): Feature? {
        return try {
            // Index 0 is the JSON column, the only column both queries select.
            cursor.getString(0).let {
                gsonServiceObjectDeserialize.fromJson<Feature>(it)
            }
        } catch (e: Throwable) {
            // Returning null lets the read loops drop this row and keep the rest.
            logger.warn("Error when trying to get protocol from db!", e)
            null
        }
    }
}
