// Stand-in for Google Play services' location API (com.google.android.gms.location), which needs Play services on
// the device: the fused location client hands on to the platform's LocationManager (GPS provider), and geofences
// become the LocationManager's proximity alerts with the given PendingIntent.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getGeofencingClient(context: Context) = GeofencingClient(context)
}

private fun Context.locationManager() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location get() = locations.last()
}

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.locationManager()
    private val listeners = HashMap<LocationCallback, LocationListener>()

    val lastLocation: Task<Location>
        get() = try {
            Task(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
        } catch (e: SecurityException) {
            Task(null, e)
        }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        // Only the request's interval reaches LocationManager; its priority, fastest interval and
        // smallest displacement are ignored, and the minimum distance is 0, unlike Play services,
        // which honours them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper ?: Looper.getMainLooper())
        return Task(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Task(null)
    }
}

class Geofence private constructor(val requestId: String, val latitude: Double, val longitude: Double,
                                   val radius: Float, val expirationDuration: Long) {
    companion object {
        const val GEOFENCE_TRANSITION_ENTER = 1
        const val GEOFENCE_TRANSITION_EXIT = 2
        const val GEOFENCE_TRANSITION_DWELL = 4
        const val NEVER_EXPIRE = -1L
    }

    class Builder {
        private var requestId = ""
        private var latitude = 0.0
        private var longitude = 0.0
        private var radius = 0f
        private var expirationDuration = NEVER_EXPIRE

        fun setRequestId(requestId: String) = apply { this.requestId = requestId }
        fun setCircularRegion(latitude: Double, longitude: Double, radius: Float) = apply {
            this.latitude = latitude
            this.longitude = longitude
            this.radius = radius
        }
        fun setExpirationDuration(durationMillis: Long) = apply { expirationDuration = durationMillis }
        /**
         * The transition types are dropped in this stub, unlike Play services, which keeps them
         * and reports only those transitions.
         */
        fun setTransitionTypes(transitionTypes: Int) = this
        fun build() = Geofence(requestId, latitude, longitude, radius, expirationDuration)
    }
}

class GeofencingRequest private constructor(val geofences: List<Geofence>) {
    companion object {
        const val INITIAL_TRIGGER_ENTER = 1
    }

    class Builder {
        private val geofences = ArrayList<Geofence>()

        fun setInitialTrigger(initialTrigger: Int) = this
        fun addGeofences(geofences: List<Geofence>) = apply { this.geofences.addAll(geofences) }
        fun build() = GeofencingRequest(geofences)
    }
}

@SuppressLint("MissingPermission")
class GeofencingClient(context: Context) {
    private val locationManager = context.locationManager()
    private val registered = HashMap<String, PendingIntent>()

    fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void> = try {
        for (geofence in request.geofences) {
            locationManager.addProximityAlert(geofence.latitude, geofence.longitude, geofence.radius, geofence.expirationDuration, pendingIntent)
            registered[geofence.requestId] = pendingIntent
        }
        Task(null)
    } catch (e: SecurityException) {
        Task(null, e)
    }

    fun removeGeofences(pendingIntent: PendingIntent): Task<Void> {
        locationManager.removeProximityAlert(pendingIntent)
        registered.values.removeAll { it == pendingIntent }
        return Task(null)
    }

    /**
     * A proximity alert is removed only when no remaining id shares its PendingIntent, unlike Play
     * services, which removes exactly the named geofences.
     */
    fun removeGeofences(requestIds: List<String>): Task<Void> {
        requestIds.mapNotNull { registered.remove(it) }.toSet()
            .filter { it !in registered.values }
            .forEach { locationManager.removeProximityAlert(it) }
        return Task(null)
    }
}
