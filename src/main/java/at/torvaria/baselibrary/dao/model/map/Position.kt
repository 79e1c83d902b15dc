/*
 * A latitude/longitude point with an optional time, plus its conversion from an Android Location
 * that keeps the fix's time.
 */
package at.torvaria.baselibrary.dao.model.map

import android.location.Location

import java.util.Date

data class Position(val lat: Double, val lng: Double, val timestamp: Date? = null)

val Location.asGSPosition: Position
    get() = Position(latitude, longitude, Date(time))
