/*
 * Hosts the main map screen, which shows the user's position, the features of a signed-in mission
 * and the chosen base layer. It first sets up Mapbox, the map view, the navigation drawer and the
 * floating buttons. It then observes the view model's user, authentication and mission GeoJSON
 * LiveData, and passes each lifecycle event on to both the map view and the background location
 * service connector. On each resume it checks whether the location service is running to decide
 * between the track start and stop buttons, and it reloads the mission GeoJSON. Changing the layer
 * saves the menu index and rebuilds the map style from a JSON config file, falling back to the
 * default layer.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.service.FileManager
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.viewcontroller.walkthrough.FirstLounchWalktroughActivity
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import at.torvaria.lisaapp.view.map.LisaMapView
import at.torvaria.lisaapp.view.map.MapSelectionFloatingActionMenu
import at.torvaria.lisaapp.view.map.OnMapAndStyleReadyCallback
import at.torvaria.lisaapp.view.util.LisaIconManager
import at.torvaria.lisaapp.viewcontroller.mission.MissionListActivity
import at.torvaria.lisaapp.viewcontroller.myaccount.MyAccountActivity
import at.torvaria.lisaapp.viewcontroller.settings.SettingsActivity
import at.torvaria.lisaapp.viewcontroller.track.TrackListActivity
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointListActivity
import at.torvaria.mapboxlibrary.model.MapLayerConfig
import at.torvaria.mapboxlibrary.model.getLayers
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.ocpsoft.prettytime.PrettyTime

/**
 * The activity is its own listener for the drawer and bottom navigation, map clicks, the
 * map-and-style-ready callback and the layer selection menu, so each of those events ends up in a
 * method of this class.
 */
class MainActivity : KodeinAppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener, LisaMapView.OnMapClickListener, OnMapAndStyleReadyCallback, MapSelectionFloatingActionMenu.OnClickListener  {

    /**
     * Resolved through Kodein with this activity passed as the argument, so the instance is looked
     * up for this activity rather than shared globally.
     */
    internal val viewModel : MapViewModel by with(this as FragmentActivity).instance()
    val serviceConnector : BackgroundLocationServiceConnector by instance()
    private var lastPoint: Location? = null

    var isAlreadyAuthenticatedUserError = false
    private val sharedConfig: ConfSharedPreferenceDao = ConfSharedPreferenceDao.singleton()
    var progUploadTrack : ProgressDialog? = null

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("live", "onCreate")

        // Mapbox must be initialised with the access token before setContentView inflates the map
        // view, otherwise creating the map view fails.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token))

        setContentView(R.layout.activity_main)
        // The progress bar stays hidden until the GeoJSON observer reports loading, and the track
        // info text stays invisible until swichTrackStartStopButton(true) fades it in.
        progressBar.visibility = View.GONE
        tv_trackInfo.visibility =View.INVISIBLE
        setSupportActionBar(toolbar)
        mapView.setOnMapClickListener(this)

        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
        // The saved state is forwarded so the map view can restore itself after recreation; the
        // map-and-style callback then enables the location component in onMapAndStyleReady.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAndStyleAsync(this)

        if(savedInstanceState == null) {
            // Runs on a background thread so loading does not block the UI thread.
            doAsync {
                //nit bei rotaionsaenderungen
                viewModel.loadInitialData()
            }
        }

        //disable mission und track option im navdrawer
        nav_view.menu.findItem(R.id.nav_missions).isEnabled = false
        nav_view.menu.findItem(R.id.nav_tracks).isEnabled = false

        // Both buttons start hidden; nothing in this class shows them again.
        fl_trackStartStop.visibility = View.GONE
        fab_waypoint.visibility = View.GONE
        msFloatingActionMenu.setOnClickListener(this)
        // Restores the layer highlighted in the menu from the index that changeMapLayer stores.
        msFloatingActionMenu.setSelectedMapLayerIndex(sharedConfig.selectedMapLayer)



        //powersave mode
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // isPowerSaveMode exists only from API 21, so the version check must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode) {
            alert(R.string.powerSaveModeInfo, null, BatterySaverAlert(this)).show()
        }


        // Without fine location permission the button only requests it, and the result arrives in
        // onRequestPermissionsResult; with permission it moves the location component to the next
        // render mode.
        fab_changeRenderMode.setOnClickListener {
            if(!PermissionUtils.hasFineLocationPermission(this)){
                PermissionUtils.requestFineLocationPermission(this)
            }else {
                updateArrowForTrackingMode(mapView.getLocationComponent()?.getRenderMode())
            }
            }




        fab_waypoint.setOnClickListener (MapMissionListener(this))



        fab_play.setOnClickListener(MissionButtonClickListener(this))

        fab_select_layer.setOnClickListener {
            msFloatingActionMenu.show(fab_select_layer)
        }

        fab_stop.setOnClickListener(UploadTrackClickListener(this))



        // Centres the camera on the last known location at zoom 15 once the map is ready; if there
        // is no last location the camera keeps its default position.
        mapView.getMapAsync {
            val lastLocation: Location? = mapView.getLastLocation()
            if(lastLocation != null) {
                it.cameraPosition = (CameraPosition.Builder()
                        .target(LatLng(lastLocation.latitude, lastLocation.longitude))
                        .zoom(15.0)
                        .build())
            }
        }

        mapView.getLastLocation(LastLocationCallback(this))


        // Called after all views are set up, because the observers may fire at once with cached
        // values and touch the progress bar and map view.
        initObserver()

        // The walkthrough opens once, on the first launch.
        if (viewModel.isFirstStart()) {
            viewModel.setFirstStart(false)
            startActivity(Intent(this, FirstLounchWalktroughActivity::class.java))
        }
    }

    private fun initObserver(){
        observe(viewModel.memberUser, UserDataObserver(this))
        observeIfNotNull(viewModel.authenticatedUser, JwtAuthObserver(this))
        observeIfNotNull(viewModel.geojsonByMission){
            // Data is checked before loading and error, so a result that carries data always hides
            // the progress bar and draws the features.
            if(it.hasData()){
                progressBar.visibility = View.GONE
                mapView.showLisaFeatures(it.data!!, GeoJsonLoadingLog )
            }else if(it.isLoading()){
                progressBar.visibility = View.VISIBLE
            }else if(it.isError()){
                progressBar.visibility = View.GONE
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let { view ->
                    Snackbar.make(view, it.networkMessage?: R.string.error_load_geojson, Snackbar.LENGTH_SHORT).show()
                }


            }
        }
    }


    internal fun updateTrackInfo(state: TrackCash.TrackInfo, lastPoint : Location?) {
        // PrettyTime formats relative to the moment of the call, so a track started ten minutes
        // earlier is shown as a relative phrase rather than a timestamp.
        val prettyTime = PrettyTime(Date())
        prettyTime.locale = Locale.getDefault()
        if(lastPoint != null) {
            // The format string takes the relative start time first, then latitude and longitude
            // of the last point.
            tv_trackInfo.text = String.format(getString(R.string.trackStartedAt), prettyTime.format(state.startDate), lastPoint.latitude, lastPoint.longitude)
        } else {
            tv_trackInfo.text = String.format(getString(R.string.trackStartedAtWithoutLocation), prettyTime.format(state.startDate))
        }
    }

    /**
     * false means no track is running, so play is shown; true means a track is running, so stop is
     * shown and the info text appears.
     */
    internal fun swichTrackStartStopButton(isRunning: Boolean){
        if(!isRunning) { //start
            tv_trackInfo.animate()
                    .setDuration(200)
                    .alpha(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            tv_trackInfo.visibility = View.GONE
                        }
                    })
            fab_play.show()
            fab_stop.hide()
            } else {
                // It must be VISIBLE before the fade-in starts, otherwise the alpha animation
                // would run on a hidden view.
                tv_trackInfo.visibility = View.VISIBLE

                tv_trackInfo.animate()
                        .setDuration(200)
                        .alpha(1f)
                        .setListener(SwitchButtonAnimatorListener())

                fab_play.hide()
                fab_stop.show()
        }
    }


    /**
     * Takes the current render mode and switches to the next one in the cycle COMPASS to NORMAL,
     * NORMAL to GPS, GPS to COMPASS, choosing a matching icon and camera mode. For example, GPS
     * gives the compass calibration icon, render mode COMPASS and camera mode 24. A null argument
     * counts as COMPASS, so it switches to NORMAL with camera mode 0.
     */
    fun updateArrowForTrackingMode(renderMode: Int? = null) {
        var icon: Drawable? = getComaptDrawable(R.drawable.ic_baseline_gps_fixed_24px)
        var renderMode = renderMode ?: RenderMode.COMPASS
        var cameraMode = 24
        when (renderMode) {
            RenderMode.COMPASS -> {
                icon = baseContext.getComaptDrawable(R.drawable.ic_baseline_location_searching_24px)
                renderMode = RenderMode.NORMAL
                cameraMode = 0

            }

            RenderMode.GPS -> {
                icon = baseContext.getComaptDrawable(R.drawable.ic_baseline_compass_calibration_24px)
                renderMode = RenderMode.COMPASS
                cameraMode = 24
            }

            RenderMode.NORMAL -> {
                icon = baseContext.getComaptDrawable(R.drawable.ic_baseline_gps_fixed_24px)
                renderMode = RenderMode.GPS
                cameraMode = 24
            }

            else -> {
                // An unknown mode keeps the gps_fixed icon from the start of the method and passes
                // that mode back unchanged.
                cameraMode = 0
            }
        }

        fab_changeRenderMode.setImageDrawable(icon)
        // The camera mode is 0 only after switching to NORMAL or for an unknown mode.
        mapView.setLocationComponent(cameraMode = cameraMode, renderMode = renderMode)

    }


    /*************************************************************************************************
     * NavIndrawerlayout
     */
    @SuppressLint("MissingPermission")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Serves both the drawer and the bottom navigation, since both interfaces declare this
        // signature. Each known id opens its screen and returns true; any other id returns false,
        // so the item is not marked as selected.
        when (item.itemId) {

            R.id.nav_waypoint -> {
                val intent = Intent(this, WaypointListActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.nav_tracks -> {
                val intent = Intent(this, TrackListActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.nav_missions -> {
                val intent = Intent(this, MissionListActivity::class.java)
                startActivity(intent)
                return true
            }

            R.id.nav_myaccount -> {
                val intent = Intent(this, MyAccountActivity::class.java)
                startActivity(intent)
                return true
            }

            R.id.nav_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                return true
            }

            else -> {}
        }

        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the fine location request code is handled, and the location component is enabled
        // when that request returns.
        if(requestCode == PermissionUtils.PermissionRequestCode.FINE_LOCATION.code) {
            mapView.enableLocationComponent()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        Log.i("live", "onResume")


        // The connector is resumed before the running check so that isServiceRunning and
        // getServiceAsync have an up-to-date connection to use.
        serviceConnector.onResume()
        if(serviceConnector.isServiceRunning()){
            serviceConnector.getServiceAsync(ResumeServiceCallback(this))
        }else {
            // With no running service the track UI is reset to its start state.
            swichTrackStartStopButton(false)
        }

        // Checked on every resume, so a permission revoked while the app was in the background is
        // requested again.
        if(!PermissionsManager.areLocationPermissionsGranted(this)){
            PermissionUtils.requestFineLocationPermission(this)
        }

        refreshGeojson()
    }

    /**
     * Mission features are drawn only while the user's mission state is SIGN_IN. In any other
     * state, or with no state, the map features are cleared. If the user mission or its owning
     * organisation cannot be found, nothing changes and features already on the map stay.
     */
    fun refreshGeojson(){
        val userMissionState = viewModel.userMissionState.value?.data
        if(userMissionState != null ) {
            if(userMissionState.missionState == LisaUserMission.MissionState.State.SIGN_IN) {
                // Reads the mission id from the same LiveData value that was null-checked above.
                val missionId = viewModel.userMissionState.value!!.data!!.missionId
                val userMission = viewModel.getUserMission(missionId)
                val org = userMission?.mission?.let { viewModel.getOrganisationById(it.ownerOEId) }

                if (userMission != null && org != null) {
                    //icons initialisieren
                    doAsync {
                        // Organisations without their own icon path fall back to the base image
                        // URL.
                        val imagePath: String = org.iconPath
                        ?: getString(R.string.baseurl_image)
                        // Icons are initialised before the GeoJSON is requested on the same
                        // background thread, so they are ready when the observer draws the
                        // features.
                        LisaIconManager.initializeIcons(imagePath, this@MainActivity, org.icons)
                        viewModel.loadGeojson(missionId)
                    }
                }

            } else {
                mapView.clearLisaFeatures()
            }
        } else {
            mapView.clearLisaFeatures()
        }
    }


    /**
     * Baselive
     */
    override fun onStart() {
        // On start and resume the superclass runs first and then the map view and connector
        // follow; on pause, stop and destroy they are released before the superclass call.
        super.onStart()
        mapView.onStart()
        serviceConnector.onStart()
        Log.i("live", "onStart")
    }

    override fun onStop() {
        mapView.onStop()
        serviceConnector.onStop()
        Log.i("live", "onStop")
        super.onStop()
    }

    override fun onPause() {
        serviceConnector.onPause()
        mapView.onPause()
        Log.i("live", "onPause")
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        serviceConnector.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view writes its own state into the same bundle that onCreate later passes back
        // to mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }


    /**ACTION BAR
     *
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.item_refresh -> {
                // The refresh action follows the same rules as onResume, so it clears the map when
                // no mission is signed in.
                refreshGeojson()
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?) : Boolean {
       menuInflater.inflate(R.menu.actionbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
        // The location component needs a loaded style, which is why it is enabled here and not in
        // onCreate.
        mapView.enableLocationComponent()
    }

    override fun onMapClick(point: LatLng?): Boolean {
        // Any tap on empty map closes the layer menu; returning true consumes the click.
        msFloatingActionMenu.hide(fab_select_layer)
        return true
    }

    override fun onMapClick(mapView: LisaMapView, feature: Feature): Boolean {
        TODO("not implemented")
    }

    override fun onInfoWindowClick(mapView: LisaMapView, feature: Feature): Boolean {
        // The detail screen receives the feature id under the GeojsonId key name.
        val intent = Intent(this, GeoJsonContentActivity::class.java)
        intent.putExtra(IntentParameters.GeojsonId.name, LisaFeature(feature).id)
        startActivity(intent)
        return true
    }

    override fun onClickPoint(mapView: LisaMapView, feature: Feature, point: Point): Boolean {
        TODO("not implemented")
    }

    override fun onClickLineString(mapView: LisaMapView, feature: Feature, lineString: LineString): Boolean {
        val lisaFeature = LisaFeature(feature)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!.let {
            // Features without a name get a snackbar with empty text; its Open action starts the
            // same detail screen as an info window click.
            Snackbar.make(it, lisaFeature.name?:"", Snackbar.LENGTH_LONG).apply {
                setAction(getString(R.string.open)) {
                    val intent = Intent(this@MainActivity, GeoJsonContentActivity::class.java)
                    intent.putExtra(IntentParameters.GeojsonId.name, lisaFeature.id)
                    startActivity(intent)
                }
                show()
            }
        }
        return true
    }

    override fun onClickPolygon(mapView: LisaMapView, feature: Feature, polygon: Polygon): Boolean {
        val lisaFeature = LisaFeature(feature)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!.let {
            // Same behaviour as a line string click: a named snackbar whose action opens the
            // feature's detail screen.
            Snackbar.make(it, lisaFeature.name?:"", Snackbar.LENGTH_LONG).apply {
                setAction(getString(R.string.open)) {
                    val intent = Intent(this@MainActivity, GeoJsonContentActivity::class.java)
                    intent.putExtra(IntentParameters.GeojsonId.name, lisaFeature.id)
                    startActivity(intent)
                }
                show()
            }
        }
        return true
    }

    override fun changeMapLayer(index: Int) {
        // The index is stored before the config is read, so the selection persists even when the
        // default layer is shown instead.
        sharedConfig.setSelectedMapLayer(index)
        val fileHandler = FileManager.singleton()
        val gson = Gson()
        val fileName = "maplayer_config"
        val configStr : String? = fileHandler.readFile("$fileName.json")
        var configs: Array<MapLayerConfig>? = null
        if(configStr != null) {
            try {
                // Malformed JSON is swallowed and leaves configs null, which leads to the default
                // layer.
                configs = gson.fromJson(configStr, Array<MapLayerConfig>::class.java)
            }catch (e: JsonSyntaxException){}
        }

        val mappedName = mapLayerMapping[index]
        // Example: index 1 with a readable config asks getLayers for "base_map" and shows the
        // result as a custom layer; index 2 has no mapping and a missing file gives null configs,
        // and both fall back to showDefaultLayer.
        val config:  List<MapLayerConfig>?  = if(mappedName != null && configs != null) { configs.toList().getLayers(mappedName) } else { null }

        if(config != null){
            mapView.showCustomLayerWithMapConfig(config)
        } else {
            mapView.showDefaultLayer()
        }

    }

    /**
     * Keys are the menu indices passed to changeMapLayer and setSelectedMapLayerIndex. The
     * property is declared below its use, but it is set when the activity is constructed, before
     * any layer click can happen.
     */
    private val mapLayerMapping: Map<Int, String> = mapOf(0 to "summer_gdi", 1 to "base_map")

}
