/*
 * Robolectric tests for two repositories: push-notification registration against a local
 * LisaServer, and reminders with their geofence lookup.
 */
package at.torvaria.baselibrary.repository

import at.torvaria.baselibrary.dao.model.Reminder
import at.torvaria.baselibrary.dao.util.HttpClientFactory
import com.google.android.gms.location.Geofence
import com.mapbox.mapboxsdk.geometry.LatLng
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseLibraryRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aDeviceRegistersSubscribesAndIsRemoved() {
        LisaServer.start()
        val api = PushNotificationServerApiService.create(HttpClientFactory.create(), "http://127.0.0.1:8085/")
        val repository = PushNotificationServerRepository(api, "LISA", "device-1")

        // Subscribing before register gives null. After register, subscribe, unsubscribe and the
        // first remove return non-null, and a second remove gives null again.
        assertNull(repository.subscribeToTopic("token", "einsatz"))
        assertNotNull(repository.register("token"))
        assertNotNull(repository.subscribeToTopic("token", "einsatz"))
        assertNotNull(repository.unsubscribeFromTopic("token", "einsatz"))
        assertNotNull(repository.remove())
        assertNull(repository.remove())
    }

    @Test
    fun aReminderIsAddedWithItsGeofenceAndRemoved() {
        // Adding a reminder registers a geofence, which Android allows only once fine location is
        // granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val repository = ReminderRepository(app, BaseLibraryRepositoryTest::class.java)
        val reminder = Reminder("hut", LatLng(47.209, 11.46), 200.0, transitionEnter = true)
        val geofence = Geofence.Builder().setRequestId("hut").setCircularRegion(47.209, 11.46, 200f).build()
        repository.add(reminder)

        assertEquals(reminder, repository.get("hut"))
        // A geofence whose request id "hut" and region match the reminder maps back to that
        // reminder.
        assertEquals(listOf(reminder), repository.get(listOf(geofence)))
        repository.remove(reminder)
        // Once the only reminder is removed, there is no last reminder.
        assertNull(repository.getLast())
    }
}
