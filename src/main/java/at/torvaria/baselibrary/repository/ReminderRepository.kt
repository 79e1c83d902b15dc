/*
 * Keeps location reminders in two stores: geofences registered with the Play services geofencing
 * client, and a JSON list of Reminder objects in private SharedPreferences. add registers the
 * geofence first and appends to the stored list only from the success listener. remove and
 * removeAll unregister first and change storage only on success, so a failed platform call leaves
 * storage as it was. The get methods and getLast read storage alone. Geofence events go as
 * broadcasts to the component cls through one lazily created PendingIntent.
 */
package at.torvaria.baselibrary.repository

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import at.torvaria.baselibrary.dao.model.Reminder
import at.torvaria.baselibrary.dao.util.HttpClientFactory

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

/**
 * cls is the class the geofence broadcast Intent is addressed to.
 */
class ReminderRepository(private val context: Context, val cls: Class<*>) {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val geofencingClient = LocationServices.getGeofencingClient(context)
    /**
     * Built once and shared, so removeAll can drop every geofence that add registered through this
     * same intent; FLAG_UPDATE_CURRENT with request code 0 reuses any matching existing
     * PendingIntent.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, cls)
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        private const val PREFS_NAME = "ReminderRepository"
        private const val REMINDERS = "REMINDERS"
    }

    /**
     * Returns without calling either callback when the reminder cannot become a geofence or
     * fine-location permission is missing; otherwise the callbacks run later from the task
     * listeners.
     */
    fun add(reminder: Reminder, success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {

        buildGeofence(reminder)?.let {

            if(ContextCompat.checkSelfPermission(
                            context, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                geofencingClient.addGeofences(buildGeofencingRequest(it), geofencePendingIntent)
                        .addOnSuccessListener {
                            // Reads the whole stored list, appends, and writes it back, so the new
                            // reminder becomes the last element that getLast returns.
                            saveAll(getAllPreference() + reminder)

                            success?.invoke()
                        }
                        .addOnFailureListener {
                            HttpClientFactory.logger.error("Error by added geofence", it)

                            failure?.invoke(it)
                        }
            }
        }

    }

    /**
     * Returns null when latitude, longitude or radius is missing, or when no transition flag is
     * set; for example, enter and exit give 1 or 2 = 3.
     */
    private fun buildGeofence(reminder: Reminder): Geofence? {
        val latitude = reminder.latLng?.latitude
        val longitude = reminder.latLng?.longitude
        val radius = reminder.radius

        if(latitude == null || longitude == null || radius == null)
            return null

        if(!(reminder.transitionEnter || reminder.transitionExit || reminder.transitionDwell))
            return null

        var transitionTypes = 0
        if(reminder.transitionEnter) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_ENTER
        }
        if(reminder.transitionExit) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_EXIT
        }
        if(reminder.transitionDwell) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_DWELL
        }

        // The request id is reminder.id, the key that remove and both get methods match on;
        // NEVER_EXPIRE keeps the geofence until it is removed.
        return Geofence.Builder()
                .setRequestId(reminder.id)
                .setCircularRegion(
                        latitude,
                        longitude,
                        radius.toFloat()
                )
                .setTransitionTypes(transitionTypes)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()
    }

    private fun buildGeofencingRequest(geofence: Geofence): GeofencingRequest {
        return GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(listOf(geofence))
                .build()
    }

    fun removeAll(success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        geofencingClient.removeGeofences(geofencePendingIntent)
                .addOnSuccessListener {
                    removeAllPreference()

                    success?.invoke()
                }
                .addOnFailureListener {
                    HttpClientFactory.logger.error("Error by remove all geofence", it)

                    failure?.invoke(it)
                }
    }

    fun remove(reminder: Reminder, success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        // The platform removal matches by id, but the stored list drops the first element equal to
        // reminder under equals, not by id.
        geofencingClient.removeGeofences(listOf(reminder.id))
                .addOnSuccessListener {
                    saveAll(getAllPreference() - reminder)

                    success?.invoke()
                }
                .addOnFailureListener {
                    HttpClientFactory.logger.error("Error by remove geofence", it)

                    failure?.invoke(it)
                }
    }

    private fun saveAll(list: List<Reminder>) {
        // apply() writes the whole replaced list in the background.
        preferences.edit().putString(REMINDERS, gson.toJson(list)).apply()
    }

    private fun removeAllPreference() {
        // commit() writes synchronously, unlike saveAll, before the success callback runs.
        preferences.edit().apply {
            remove(REMINDERS)
            commit()
        }
    }

    private fun getAllPreference(): List<Reminder> {
        with(preferences) {
            if (contains(REMINDERS)) {
                val json = getString(REMINDERS, null)
                // Gson yields null for a null string, which falls through to the empty list below.
                val reminders = gson.fromJson(json, Array<Reminder>::class.java)
                if (reminders != null) {
                    return reminders.toList()
                }
            }
        }
        return emptyList()
    }

    fun get(requestId: String?) : Reminder? {
        return getAllPreference().find {
            it.id == requestId
        }
    }

    /**
     * Keeps the order of the geofences and drops any whose request id has no stored reminder.
     */
    fun get(geofences: List<Geofence>): List<Reminder> {
        return getAllPreference().let { localList ->
            geofences.mapNotNull { geofence ->
                localList.find {
                    it.id == geofence.requestId
                }
            }
        }
    }

    fun getLast(): Reminder? {
        return getAllPreference().lastOrNull()
    }
}
