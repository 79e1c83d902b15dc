/*
 * Keeps waypoints in one SQLite table, storing each as Gson JSON next to a workflow-status column
 * and rebuilding it from that JSON on read. Writes go through saveOrUpdate, which picks insert or
 * update by the waypoint's id. An insert writes the new row id back onto the object. The three
 * queries select the id and JSON columns and share addWaypoint to turn each row into a waypoint.
 */
package at.torvaria.lisaapp.dao

import android.database.Cursor
import android.util.Log
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import mu.KLogging
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class WaypointDao(val database: LisaDatabaseHelper, val gson: Gson) {

    fun saveOrUpdate(waypoint: Waypoint) {
        try {
            // an id of -1 marks a waypoint that has not been stored yet
            if(waypoint.id == -1) save(waypoint) else update(waypoint)
        } catch(e: Exception) {
            // A failed insert or update is logged and swallowed, so the caller is not told that
            // nothing was written.
            Log.i("WaypointDao", e.toString())
        }
    }

    private fun save(waypoint: Waypoint) {
        database.use {
            val rowId = insert(Waypoint.TABLE,
                    Waypoint.COLUMN_WORKFLOW_STATUS to waypoint.workflowStatus,
                    Waypoint.COLUMN_JSON to gson.toJson(waypoint))
            // The stored JSON was serialized before this line, so it still holds -1 as the id;
            // readers fix that in addWaypoint.
            waypoint.id = rowId.toInt()
        }
    }

    private fun update(waypoint: Waypoint) {
        database.use {
            update(Waypoint.TABLE,
                    Waypoint.COLUMN_WORKFLOW_STATUS to waypoint.workflowStatus,
                    Waypoint.COLUMN_JSON to gson.toJson(waypoint))
                    .whereArgs(Waypoint.COLUMN_ID + " = {id} ",
                            "id" to waypoint.id)
                    .exec()
        }
    }

    fun findAll(): List<Waypoint> {
        val list = arrayListOf<Waypoint>()
        database.use {
            select(Waypoint.TABLE, Waypoint.COLUMN_ID, Waypoint.COLUMN_JSON)
                    .exec {
                        while (moveToNext()) addWaypoint(this, list)
                    }
        }
        return list
    }

    fun findAllWithStatus(workflowStatus: Int): ArrayList<Waypoint> {
        val list = arrayListOf<Waypoint>()
        database.use {
            select(Waypoint.TABLE, Waypoint.COLUMN_ID, Waypoint.COLUMN_JSON)
                    .whereArgs("${Waypoint.COLUMN_WORKFLOW_STATUS} = {status}",
                            "status" to workflowStatus)
                    .orderBy(Waypoint.COLUMN_ID, SqlOrderDirection.DESC)
                    .exec {
                        while(moveToNext()) addWaypoint(this, list)
                    }
        }
        return list
    }

    private fun addWaypoint(cursor: Cursor, waypoints: ArrayList<Waypoint>) {
        try {
            // Columns are read by position, so every select must list the id first and the JSON
            // second.
            val id = cursor.getInt(0)
            val json = cursor.getString(1)
            val waypoint = gson.fromJson<Waypoint>(json)
            // The row id always replaces the id parsed from JSON; a row inserted as -1 comes back
            // with, say, 5.
            waypoint.id = id
            waypoints.add(waypoint)
        } catch (t: Throwable) {
            // The row is skipped, so the list can hold fewer waypoints than the table has rows.
            logger.warn("Error when trying to get protocol from db!", t)
        }
    }

    fun findByIds(ids: List<Int>): ArrayList<Waypoint> {
        val list = arrayListOf<Waypoint>()
        // An empty list would give "IN ( )", which is not valid SQL; ids [3, 7] give "IN ( 3, 7)".
        if (ids.isEmpty()) {
            return list
        }

        database.use {
            try {

                select(Waypoint.TABLE, Waypoint.COLUMN_ID, Waypoint.COLUMN_JSON)
                        .whereSimple("${Waypoint.COLUMN_ID} IN ( ${ids.joinToString()})")
                        .orderBy(Waypoint.COLUMN_ID, SqlOrderDirection.DESC)
                        .exec {
                            while (moveToNext()) addWaypoint(this, list)
                        }
            } catch (t: Throwable) {
                logger.error("Error when loading protocls by id!", t)
            }
        }

        return list
    }

    fun delete(id:Int) {
        database.use {
            // Deleting an id that has no row changes nothing.
            delete(Waypoint.TABLE, "id = {id}", "id" to id)
        }
    }

    companion object : KLogging()
}
