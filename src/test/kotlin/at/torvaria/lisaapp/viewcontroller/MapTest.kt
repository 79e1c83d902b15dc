/*
 * Drives the map screen of MainActivity under Robolectric against the local LisaServer. Tests that
 * need a member log in through the shared helper, build the activity and wait on the main looper
 * for the map style and its GeoJSON sources before acting. The private extensions map, features,
 * tap and nextStarted wrap the asynchronous map callback, the source lookup, taps at screen
 * coordinates and the shadow's record of started activities. Taps depend on openMap having set the
 * camera first, since screen points come from the current projection. The assertions cover drawn
 * features, the drawer, layer switching, location permission and updates, bundles and the
 * power-save hint.
 */
package at.torvaria.lisaapp.viewcontroller

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.lisaapp.LisaApplication
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.WaypointUploadDto
import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import com.github.salomonbrys.kodein.instance
import at.torvaria.lisaapp.logIn
import at.torvaria.lisaapp.snackbarText
import at.torvaria.lisaapp.view.map.LisaMapView
import at.torvaria.lisaapp.view.map.bundle.LivePointMapboxBundle
import at.torvaria.lisaapp.view.map.util.MapboxBundle
import at.torvaria.lisaapp.view.map.util.MapboxDictionary
import at.torvaria.lisaapp.viewcontroller.map.GeoJsonContentActivity
import at.torvaria.lisaapp.viewcontroller.map.MainActivity
import at.torvaria.lisaapp.viewcontroller.mission.MissionListActivity
import at.torvaria.lisaapp.viewcontroller.myaccount.MyAccountActivity
import at.torvaria.lisaapp.viewcontroller.settings.SettingsActivity
import at.torvaria.lisaapp.viewcontroller.track.TrackListActivity
import at.torvaria.lisaapp.viewcontroller.walkthrough.FirstLounchWalktroughActivity
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointContentActivity
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointListActivity
import at.torvaria.lisaapp.waitFor
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.LineLayer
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Before
    fun startServer() {
        // Each test needs the server for login and mission data.
        LisaServer.start()
    }

    /**
     * Returns the map and its style once the LisaMapView delivers them; waitFor idles the main
     * looper so the callback can run.
     */
    private fun MainActivity.map(): Pair<MapboxMap, Style> {
        var ready: Pair<MapboxMap, Style>? = null
        findViewById<LisaMapView>(R.id.mapView).getMapAndStyleAsync { map, style -> ready = map to style }
        waitFor { ready != null }
        return ready!!
    }

    /**
     * The features of the GeoJsonSource with that id, or null while the style has no such source.
     */
    private fun MainActivity.features(source: String) = (map().second.sources.find { it.id == source } as? GeoJsonSource)?.features

    /** The map of a logged-in member, its features drawn, the camera on the mission area. */
    private fun openMap(): MainActivity {
        logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One feature in the polygone source marks that the mission data has been drawn.
        waitFor { activity.features("polygone")?.size == 1 }
        // Fixing the camera at 47.205, 11.46, zoom 15, lets tap turn coordinates into known screen
        // points.
        activity.map().first.cameraPosition = CameraPosition(LatLng(47.205, 11.46), 15.0)
        return activity
    }

    private fun MainActivity.tap(latitude: Double, longitude: Double) {
        // The current projection gives the screen point, so the camera must be set before tapping.
        val point = map().first.projection.toScreenLocation(LatLng(latitude, longitude))
        val mapView = findViewById<LisaMapView>(R.id.mapView)
        val time = SystemClock.uptimeMillis()
        // A down event and an up event at the same point and time make a tap without movement.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, point.x, point.y, 0))
    }

    /** The screens the activity started, permission requests left out. */
    private fun AppCompatActivity.nextStarted() =
        generateSequence { shadowOf(this).nextStartedActivity }.first { it.component?.packageName == packageName }

    @Test
    fun showsTheMemberAndTheSignedInMissionsFeatures() {
        val activity = openMap()

        assertEquals("Anna Berger", activity.findViewById<TextView>(R.id.header_userFullName).text.toString())
        assertEquals("Ortsstelle Innsbruck", activity.findViewById<TextView>(R.id.header_userStation).text.toString())
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_missions).isEnabled)
        // The mission data gives one polyline and one marker, and the marker's icon must be
        // registered in the style.
        assertEquals(1, activity.features("polyline")?.size)
        assertEquals("gs-marker-hut.png", activity.features("clustered-marker")!!.single().getStringProperty("lisa-icon-image"))
        assertTrue(activity.map().second.getImage("gs-marker-hut.png") != null)
    }

    @Test
    fun theMenusRefreshLoadsTheMissionsNewFeatures() {
        val activity = openMap()
        // The upload API expects the token with a Bearer prefix.
        val jwt = "Bearer " + ConfSharedPreferenceDao.singleton().getJWT().data!!.jwt
        (RuntimeEnvironment.getApplication() as LisaApplication).kodein.instance<LisaTrackUploadApiService>()
            .addPoint(jwt, WaypointUploadDto("Depot", null, 10, 47.2, 11.4)).execute()
        // The point was added on the server without the app's knowledge; only the refresh item
        // brings it in, which raises the markers from one to two.
        shadowOf(activity).clickMenuItem(R.id.item_refresh)

        waitFor { activity.features("clustered-marker")?.size == 2 }
    }

    @Test
    fun withoutLoginAsksToAuthenticate() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without a stored login, the map first starts the walkthrough.
        assertEquals(FirstLounchWalktroughActivity::class.java.name, activity.nextStarted().component!!.className)

        waitFor { snackbarText(activity) == activity.getString(R.string.pleaseAuthenticateForUsingApp) }
        // The drawer disables the missions item, and the header shows the not-authenticated text.
        assertFalse(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_missions).isEnabled)
        assertEquals(activity.getString(R.string.notAuthenticated), activity.findViewById<TextView>(R.id.header_userFullName).text.toString())
    }

    @Test
    fun tappingAPolygonOffersItsDetails() {
        val activity = openMap()
        activity.tap(47.205, 11.46)
        // The tap falls inside the polygon at the camera centre, whose title appears as a
        // Snackbar; the Snackbar's action opens the details.
        waitFor { snackbarText(activity) == "Suchgebiet A" }
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()

        // The details activity is built by hand from the started intent, since Robolectric does
        // not launch the next activity on its own.
        val details = Robolectric.buildActivity(GeoJsonContentActivity::class.java, activity.nextStarted()).setup().get()
        assertEquals("Suchgebiet A", details.supportActionBar!!.title)
        // Each row is as tall as its text: the description, the second row, lies within the list.
        val list = details.findViewById<RecyclerView>(R.id.recycler_view_keyValue)
        val description = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(details.getString(R.string.description), description.findViewById<TextView>(R.id.tv_tile).text.toString())
        assertTrue(description.bottom <= list.height)
    }

    @Test
    fun tappingAPointShowsItsInfoWindowWhichOpensTheDetails() {
        val activity = openMap()
        activity.tap(47.2090, 11.4600)
        // The first tap on the point shows its info window; the second, on that window, opens the
        // details.
        activity.tap(47.2090, 11.4600)

        val intent = activity.nextStarted()
        assertEquals(GeoJsonContentActivity::class.java.name, intent.component!!.className)
        // The intent carries the tapped feature's id under GeojsonId.
        assertEquals(1001, intent.getIntExtra("GeojsonId", 0))
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val activity = openMap()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Each drawer item, selected through the activity's own listener, must start its screen;
        // nextStarted skips permission requests in between.
        mapOf(R.id.nav_waypoint to WaypointListActivity::class.java, R.id.nav_tracks to TrackListActivity::class.java,
              R.id.nav_missions to MissionListActivity::class.java, R.id.nav_myaccount to MyAccountActivity::class.java,
              R.id.nav_settings to SettingsActivity::class.java).forEach { (item, screen) ->
            activity.onNavigationItemSelected(menu.findItem(item))
            assertEquals(screen.name, activity.nextStarted().component!!.className)
        }
    }

    @Test
    fun layerMenuSwitchesToTheRasterLayersAndBack() {
        val activity = openMap()
        activity.findViewById<FloatingActionButton>(R.id.fab_select_layer).performClick()
        // Opens the layer menu and picks its smb_standart entry.
        activity.findViewById<android.view.View>(R.id.smb_standart).findViewById<android.view.View>(R.id.imagebutton_maplayer).performClick()

        // The base map lies below its label layer, also after switching to another map and back.
        fun rasters() = activity.map().second.layers.map { it.id }.filter { it.startsWith("style") }
        assertEquals(listOf("style-custom-map", "style-nomenklatur"), rasters())
        // While a raster map is shown, the emptyPlaceholder layer is hidden.
        assertEquals("none", activity.map().second.layers.first { it.id == "emptyPlaceholder" }.visibility.value)
        // Switching to layer 1 drops the label layer; switching back to 0 puts it above the base
        // map again.
        activity.changeMapLayer(1)
        assertEquals(listOf("style-custom-map"), rasters())
        activity.changeMapLayer(0)
        assertEquals(listOf("style-custom-map", "style-nomenklatur"), rasters())
        activity.tap(47.3, 11.3)
        // A tap on the map away from the features closes the layer menu.
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.msFloatingActionMenu).visibility)
        activity.changeMapLayer(2)
        // After changeMapLayer(2), the placeholder becomes visible again.
        assertEquals("visible", activity.map().second.layers.first { it.id == "emptyPlaceholder" }.visibility.value)
    }

    @Test
    fun locationButtonCyclesTheRenderModeOnceAllowed() {
        val activity = openMap()
        val button = activity.findViewById<FloatingActionButton>(R.id.fab_changeRenderMode)
        button.performClick()
        // Without the permission, the first press only asks for fine location.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // A grant result of 0 is PERMISSION_GRANTED; the permission is granted in the shadow first
        // so that later checks agree.
        activity.onRequestPermissionsResult(34, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        val component = activity.map().first.locationComponent
        waitFor { component.isLocationComponentActivated }
        button.performClick()
        // Once the location component is active, each press moves the render mode on: first GPS,
        // then COMPASS.
        waitFor { component.getRenderMode() == RenderMode.GPS }
        button.performClick()
        waitFor { component.getRenderMode() == RenderMode.COMPASS }
    }

    @Test
    fun aClosedMapStopsItsLocationUpdates() {
        // The permission is granted before login and start so the map can ask for updates straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        logIn()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The map registers a listener with the LocationManager some time after it starts.
        waitFor { shadowOf(locationManager).requestLocationUpdateListeners.isNotEmpty() }

        screen.pause().stop().destroy()
        // Destroying the screen must leave no listener behind.
        assertTrue(shadowOf(locationManager).requestLocationUpdateListeners.isEmpty())
    }

    @Test
    fun bundlesPlacedAtALayerIndexCanBeRemovedAndALiveTrackBridgesItsParts() {
        val style = openMap().map().second
        // A fresh dictionary on the live style, holding only the extra bundle.
        val dictionary = MapboxDictionary<MapboxBundle>(style)
        val extra = LivePointMapboxBundle("extra", arrayListOf(LineLayer("extra-line", "extra")), GeoJsonSource("extra", FeatureCollection.fromFeatures(listOf())), 500, null)
        // The bundle's line layer is inserted at layer index 0.
        dictionary.insertAt("extra", extra, 0)
        dictionary.remove("extra")
        assertTrue(style.layers.none { it.id == "extra-line" })
        // Removing by key takes both the bundle's layer and its source out of the style.
        assertTrue(style.sources.none { it.id == "extra" })

        // The part from the server ends where the part kept by the location service begins.
        extra.putNetworktrack(listOf(Point.fromLngLat(11.40, 47.20), Point.fromLngLat(11.41, 47.21)))
        extra.putLocationserviceCash(listOf(47.22, 47.23).map { lat -> Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 11.42 } })
        // The third feature is the bridge: it runs from the last server point, latitude 47.21, to
        // the first location point, latitude 47.22.
        val gap = extra.getFeatureCollection().features()!![2].geometry() as LineString
        assertEquals(listOf(47.21, 47.22), gap.coordinates().map { it.latitude() })
    }

    @Test
    fun waypointButtonOpensANewWaypointAtTheLastLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openMap()
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.21; longitude = 11.45; time = System.currentTimeMillis() }
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        waitFor {
            // The location is sent again on each round, so a listener registered later still
            // receives it.
            shadowOf(locationManager).simulateLocation(location)
            activity.findViewById<LisaMapView>(R.id.mapView).getLastLocation() != null
        }
        activity.findViewById<FloatingActionButton>(R.id.fab_waypoint).performClick()

        val intent = activity.nextStarted()
        assertEquals(WaypointContentActivity::class.java.name, intent.component!!.className)
        // The intent carries the active mission, 10 for the logged-in member, and the last
        // location as WaypointPosition.
        assertEquals(10L, intent.getLongExtra("MissionId", 0))
        assertEquals(47.21, intent.getParcelableExtra<Location>("WaypointPosition")!!.latitude, 1e-9)
    }

    @Test
    fun powerSaveModeShowsItsHint() {
        val powerManager = RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE) as PowerManager
        // Power save is switched on before login and start, so the map sees it when it is created.
        shadowOf(powerManager).setIsPowerSaveMode(true)
        logIn()
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // Some AlertDialog has been shown by the time setup returns.
        assertFalse(ShadowAlertDialog.getLatestDialog() == null)
    }
}
