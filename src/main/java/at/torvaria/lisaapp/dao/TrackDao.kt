/*
 * Stores Track objects in one SQLite table through the Anko database helper, keeping each track as
 * its full Gson JSON next to its uuid and workflow status columns. Saving uses replace, so a row
 * that conflicts on a unique key is overwritten. Every read selects id then JSON, and the shared
 * addTrack helper parses column 1 into a Track, skipping rows whose JSON does not parse.
 */
package at.torvaria.lisaapp.dao

import android.database.Cursor
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import mu.KLogging
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.replace
import org.jetbrains.anko.db.select

class TrackDao(val database: LisaDatabaseHelper, val gson: Gson) {

    fun saveOrUpdate(track: Track) {
        database.use {
            // The workflow status gets its own column so findAllWithStatus can filter in SQL
            // without parsing JSON.
            replace(Track.TABLE,
                    Track.COLUMN_ID to track.uuid,
                    Track.COLUMN_WORKFLOW_STATUS to track.workflowStatus,
                    Track.COLUMN_JSON to gson.toJson(track)
            )
        }
    }

    fun findAll(): List<Track> {
        val result = ArrayList<Track>()

        database.use {
            // There is no orderBy here, so rows come back in whatever order SQLite returns.
            select(Track.TABLE, Track.COLUMN_ID, Track.COLUMN_JSON).exec {
                while (moveToNext()) {
                    addTrack(this, result)
                }
            }
        }

        return result
    }

    fun findAllWithStatus(workflowStatus: Int): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        database.use {
            select(Track.TABLE, Track.COLUMN_ID, Track.COLUMN_JSON)
                    .whereArgs("${Track.COLUMN_WORKFLOW_STATUS} = {status}", "status" to workflowStatus)
                    .orderBy(Track.COLUMN_ID, SqlOrderDirection.DESC)
                    .exec {
                        while (moveToNext()) {
                            addTrack(this, tracks)
                        }
                    }
        }
        return tracks
    }

    private fun addTrack(cursor: Cursor, tracks: ArrayList<Track>) {
        try {
            // Index 1 is the JSON column because every select lists id first, then JSON;
            // reordering the select columns would break parsing.
            val json = cursor.getString(1)
            tracks.add(gson.fromJson(json))
        } catch (e: JsonSyntaxException) {
            TrackDao.logger.warn("Error when trying to get protocol from db!", e)
        }
    }

    fun findByIds(ids: List<String>): ArrayList<Track> {
        val tracks = ArrayList<Track>()

        // Returning early avoids building an empty IN () clause, which is invalid SQL.
        if (ids.isEmpty()) return tracks

        database.use {
            try {
                // one named placeholder per id, so each value is escaped separately
                val args = ids.mapIndexed { index, id -> "id$index" to id }
                // For ids ["a","b"] the clause becomes "IN ({id0}, {id1})", with id0 bound to "a"
                // and id1 bound to "b".
                select(Track.TABLE, Track.COLUMN_ID, Track.COLUMN_JSON)
                        .whereArgs("${Track.COLUMN_ID} IN (${args.joinToString { "{${it.first}}" }})", *args.toTypedArray())
                        .orderBy(Track.COLUMN_ID, SqlOrderDirection.DESC)
                        .exec {
                            while (moveToNext()) {
                                addTrack(this, tracks)
                            }
                        }
            } catch (e: Throwable) {
                TrackDao.logger.error("Error when loading protocls by id!", e)
            }
        }

        return tracks
    }

    fun delete(id: String) {
        database.use {
            // The column name is written literally as "id" here rather than taken from
            // Track.COLUMN_ID.
            delete(Track.TABLE, "id = {id}", "id" to id)
        }
    }

    companion object : KLogging()
}
