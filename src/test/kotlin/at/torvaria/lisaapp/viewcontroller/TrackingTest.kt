/*
 * Checks the recording of tracks: the map's play and stop buttons drive a
 * BackgroundLocationService that the test creates and hosts itself. startRecording must come first
 * in each test, because it sets the activity, its controller and the service, and binds the
 * activity to that service. move feeds GPS fixes through the shadow LocationManager, 11 seconds
 * apart on the clock. Results are then read from the server through GeoApiService, or from the NEW
 * tracks in the TrackDao.
 */
package at.torvaria.lisaapp.viewcontroller

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ProgressBar
import androidx.preference.PreferenceManager
import at.torvaria.lisaapp.LisaApplication
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.TrackDao
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.logIn
import at.torvaria.lisaapp.repository.GeoApiService
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationService
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import at.torvaria.lisaapp.snackbarText
import at.torvaria.lisaapp.view.map.LisaMapView
import at.torvaria.lisaapp.viewcontroller.map.MainActivity
import at.torvaria.lisaapp.waitFor
import com.github.salomonbrys.kodein.instance
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    private val app = RuntimeEnvironment.getApplication() as LisaApplication
    /**
     * Set by startRecording, which every test calls first; reading any of these three before that
     * throws.
     */
    private lateinit var activity: MainActivity
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var service: BackgroundLocationService

    @Before
    fun startServer() {
        LisaServer.start()
    }

    /** The map of a signed-in member; the play button starts recording in the service, which the test hosts. */
    private fun startRecording(live: Boolean) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        logIn()
        ConfSharedPreferenceDao.singleton().setLivetrackingOn(live)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("intervalUpdateLocation", "0").apply()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        waitFor { activity.viewModel.userMissionState.value?.data != null }

        val controller = Robolectric.buildService(BackgroundLocationService::class.java).create()
        service = controller.get()
        // Binds to BackgroundLocationService now return this instance's LocalBinder, so the
        // activity talks to the very service the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BackgroundLocationService::class.java), service.LocalBinder())
        activity.findViewById<FloatingActionButton>(R.id.fab_play).performClick()
        // The play click only queues a start request in the shadow application. Its intent is
        // replayed into the hosted service with startId 1, and recording counts as started once
        // doBufferPositions turns true.
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        waitFor { service.doBufferPositions }
    }

    /** A new position, past the service's update interval. */
    private fun move(latitude: Double, longitude: Double) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        // Wall time and elapsed realtime are both taken from the advanced clocks, so each fix is
        // 11 seconds newer than the one before.
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        // The wait keys on latitude alone, so two moves to the same latitude one after the other
        // would not be told apart.
        waitFor { service.lastLocation?.latitude == latitude }
    }

    /** Until the live upload has sent the buffer: a fix that comes while an upload runs waits for the next one. */
    private fun awaitUpload() = waitFor { service.currentTrackCash?.locations?.isEmpty() == true }

    private fun stop() = activity.findViewById<FloatingActionButton>(R.id.fab_stop).performClick()

    private fun serverTracks() = app.kodein.instance<GeoApiService>()
        .getUserTracks("Bearer " + ConfSharedPreferenceDao.singleton().getJWT().data!!.jwt, 10).execute().body()!!.features()!!

    /**
     * Null unless the server holds exactly one track with a LineString geometry; otherwise it is
     * the number of points in that line.
     */
    private fun coordinates() = (serverTracks().singleOrNull()?.geometry() as? LineString)?.coordinates()?.size

    private fun localTracks() = app.kodein.instance<TrackDao>().findAllWithStatus(Track.WorkflowStatus.NEW)

    @Test
    fun liveRecordingUploadsThePositionsAndStopFinishesTheTrack() {
        startRecording(live = true)
        move(47.20, 11.40)
        awaitUpload()
        move(47.21, 11.41)
        waitFor { (serverTracks().singleOrNull()?.geometry() as? LineString)?.coordinates()?.size == 2 }
        assertEquals("running", serverTracks().single().getStringProperty("state"))

        // Stopping must turn the server track from running to finish and end buffering, with no
        // NEW track left on the phone.
        stop()
        waitFor { snackbarText(activity) == activity.getString(R.string.successfulUploadTrack) }
        assertEquals("finish", serverTracks().single().getStringProperty("state"))
        assertFalse(service.doBufferPositions)
        assertEquals(0, localTracks().size)
    }

    @Test
    fun aStopRightAfterAnUploadSendsEachPositionOnce() {
        startRecording(live = true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.20; longitude = 11.40; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        // Each check runs exactly one main-looper task by hand, so the main thread only does work
        // until the fix has reached the service.
        waitFor(idle = false) { shadowOf(Looper.getMainLooper()).runOneTask(); service.lastLocation != null }
        // The live upload is done; what it hands to the main thread is not run before the stop.
        waitFor(idle = false) { coordinates() == 1 }
        // The service's stopBufferingPositions is called directly, with callbacks that ignore the
        // result, instead of going through the stop button.
        service.stopBufferingPositions(object : BackgroundLocationService.UploadLivePointCallback {
            override fun onComplete(trackCash: BackgroundLocationService.ResultInfo) {}
            override fun onFailure(trackCash: TrackCash?) {}
        })

        waitFor(idle = false) { serverTracks().single().getStringProperty("state") == "finish" }
        // The live position, then the last position that finishes the track.
        assertEquals(2, coordinates())
    }

    @Test
    fun afterAPauseNoUnboundServiceIsHandedOut() {
        startRecording(live = false)
        // The flag is checked right after the request, without running the looper. So this only
        // shows that the connector does not hand out a service on the spot after a pause and
        // resume.
        screen.pause().resume()
        var handed = false
        activity.serviceConnector.getServiceAsync(object : BackgroundLocationServiceConnector.OnServiceReadyCallback {
            override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
                handed = true
            }
        })

        assertFalse(handed)
    }

    @Test
    fun comingBackToTheMapRedrawsTheRunningTrack() {
        startRecording(live = true)
        move(47.20, 11.40)
        awaitUpload()
        move(47.21, 11.41)
        waitFor { (serverTracks().singleOrNull()?.geometry() as? LineString)?.coordinates()?.size == 2 }
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, BackgroundLocationService::class.java) }
        // The new MainActivity is built while the shadow ActivityManager lists
        // BackgroundLocationService as running, and its map must then fill the
        // "gs-livepoints-polyline" source.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))

        val back = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var drawn = emptyList<com.mapbox.geojson.Feature>()
        back.findViewById<LisaMapView>(R.id.mapView).getMapAndStyleAsync { _, style ->
            drawn = (style.sources.first { it.id == "gs-livepoints-polyline" } as GeoJsonSource).features
        }
        waitFor { drawn.isNotEmpty() }
    }

    @Test
    fun comingBackLoggedOutDrawsTheRunningTrackAndEndsTheProgress() {
        startRecording(live = false)
        move(47.20, 11.40)
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, BackgroundLocationService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        // Credentials are deleted before the map comes back, so the redraw must work without them
        // and the progress bar must still end up GONE.
        ConfSharedPreferenceDao.singleton().deleteUsernameAndPassword()

        val back = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var drawn = emptyList<com.mapbox.geojson.Feature>()
        back.findViewById<LisaMapView>(R.id.mapView).getMapAndStyleAsync { _, style ->
            drawn = (style.sources.first { it.id == "gs-livepoints-polyline" } as GeoJsonSource).features
        }
        waitFor { drawn.isNotEmpty() && back.findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE }
    }

    @Test
    fun withoutLiveTrackingStopSavesTheTrackOnThePhone() {
        startRecording(live = false)
        move(47.20, 11.40)
        move(47.21, 11.41)
        stop()

        waitFor { localTracks().size == 1 }
        assertEquals(10L, localTracks().single().missionId)
        assertTrue(localTracks().single().positions.map { it.lat }.containsAll(listOf(47.20, 47.21)))
        // With live tracking off, nothing reaches the server, and the stop keeps the track as one
        // NEW local track of mission 10 holding both latitudes.
        assertEquals(0, serverTracks().size)
    }

    @Test
    fun aFailedUploadKeepsTheTrackOnThePhone() {
        startRecording(live = true)
        move(47.20, 11.40)
        // LisaServer.start() is called a second time between the fix and the stop. The test then
        // expects the upload to fail, leaving the track NEW on the phone with its first position.
        LisaServer.start()
        stop()

        waitFor { localTracks().size == 1 }
        assertEquals(47.20, localTracks().single().positions.first().lat, 1e-9)
    }

    @Test
    fun theNotificationsStopActionEndsTheUpdates() {
        startRecording(live = true)
        // The intent the service was started with is passed to onUnbind, or an empty Intent if
        // none is queued, before the foreground notification is read. If no notification had been
        // posted, reading its actions would throw.
        service.onUnbind(shadowOf(app).nextStartedService ?: android.content.Intent())
        val notification = shadowOf(service).lastForegroundNotification
        val stopAction = notification.actions.first { it.title == app.getString(R.string.stop_service) }
        assertEquals(true, service.isRequestLocationUpdates)

        // The stop action's PendingIntent is unwrapped to the intent it holds and delivered as
        // start command 2, which must turn off location updates.
        service.onStartCommand(shadowOf(stopAction.actionIntent).savedIntent, 0, 2)
        assertFalse(service.isRequestLocationUpdates)
    }
}
