/*
 * Shows a map whose feature layers are built only after the map and its style have loaded, and
 * lets callers fill, clear and redraw them through a dictionary of bundles. Public calls go
 * through getMapAndStyleAsync, which runs a callback at once when both map and style exist and
 * otherwise queues it in MapCallback until the style-load lambda in onMapReady empties the queue.
 * Map taps are turned into screen points and tested against rendered layers: marker info windows
 * and symbols first, then lines, then polygons, with hits passed to the registered
 * OnMapClickListener. The view is also its own location engine callback, keeping the latest result
 * for getLastLocation and passing results on to one registered callback. It can also put custom
 * raster tile layers at the position of a placeholder layer in the style.
 */
package at.torvaria.lisaapp.view.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.location.Location
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import at.torvaria.baselibrary.extenstion.getCompatBitmap
import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.TrackFeature
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.CLUSTERED_MARKER
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.LIVEPOINT
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.POLYGONE
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.POLYLINE
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.WAYPOINT
import at.torvaria.lisaapp.view.map.bundle.ClusteredMarkerMapboxBundle
import at.torvaria.lisaapp.view.map.bundle.LisaMapboxBundle
import at.torvaria.lisaapp.view.map.bundle.LivePointMapboxBundle
import at.torvaria.lisaapp.view.map.util.MapboxBundle
import at.torvaria.lisaapp.view.map.util.MapboxDictionary
import at.torvaria.lisaapp.view.util.LisaIconManager
import at.torvaria.mapboxlibrary.extenstion.isLineString
import at.torvaria.mapboxlibrary.extenstion.isPolygon
import at.torvaria.mapboxlibrary.model.MapLayerConfig

import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.annotations.BubbleLayout
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.RasterSource
import com.mapbox.mapboxsdk.style.sources.Source
import com.mapbox.mapboxsdk.style.sources.TileSet

import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Registers itself as the map's info window and click listener in onMapReady, as the location
 * engine's callback in initLocationEngine, and as its own OnMapReadyCallback in init.
 */
class LisaMapView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : MapView(context, attrs, defStyleAttr),
        MapboxMap.OnInfoWindowClickListener,
        MapboxMap.OnMapClickListener,
        LocationEngineCallback<LocationEngineResult>,
        OnMapReadyCallback {

    /**
     * Set in onMapReady; getMapAndStyleAsync treats the map as ready only once both this and style
     * are non-null.
     */
    private var mapboxMap: MapboxMap? = null
    /**
     * Set first in the style-load lambda, before the bundles are built, so code run from queued
     * callbacks can use style!!.
     */
    private var style: Style? = null
    private var mapboxStyleUrl: String

    private var mapClickListener: OnMapClickListener? = null
    private var _locationComponent: LocationComponent? = null
    /**
     * Fallback for getLastLocation while the engine has no result.
     */
    private var lastLocation: Location? = null
    /**
     * Holds the last non-null location the engine delivered; appendLivePointCurrentPosition uses
     * it to seed a short live-point trail.
     */
    private var _previousUserLocation: Location? = null
    /**
     * Single slot: registering a new callback replaces the earlier one.
     */
    private var locationEngineCallback: LocationEngineCallback<LocationEngineResult>? = null
    private var locationEngineResult: LocationEngineResult? = null

    /**
     * Gives each raster TileSet its own id and is never reset, so the first raster is "tileset_0",
     * the next "tileset_1", and so on across calls.
     */
    private var customLayerCounter: Int = 0
    private val defaultIntervalInMs: Long = 1000
    /**
     * With a 1000 ms interval this allows updates to be batched for up to 5000 ms.
     */
    private val defaultMaxWaitTime = defaultIntervalInMs * 5
    /**
     * Key of the default marker image, which is added to the style after the queued callbacks have
     * run.
     */
    internal var defaultIconMarkerKey = "marker-default"
    /**
     * Id of a layer in the loaded style; custom raster layers take its index, and showDefaultLayer
     * makes it visible again.
     */
    private val placeholderId = "emptyPlaceholder"
    /**
     * Passed to every RasterSource this view creates as its tile size.
     */
    private val rasterTileSize = 196


    /**
     * Return values from these methods are not read by this view.
     */
    interface OnMapClickListener {
        /**
         * Called for every tap, before any layer is tested for a hit.
         */
        fun onMapClick(point: LatLng?): Boolean
        fun onMapClick(mapView: LisaMapView, feature: Feature): Boolean
        fun onClickPolygon(mapView: LisaMapView, feature: Feature, polygon: Polygon): Boolean
        fun onClickLineString(mapView: LisaMapView, feature: Feature, lineString: LineString): Boolean
        fun onClickPoint(mapView: LisaMapView, feature: Feature, point: Point): Boolean
        /**
         * Called when a rendered info window is tapped; the info windows are hidden right after.
         */
        fun onInfoWindowClick(mapView: LisaMapView, feature: Feature): Boolean
    }

    /**
     * Queue of callbacks waiting for the style; drained once in the style-load lambda.
     */
    private val mapCallback = MapCallback()

    /**
     * updateImage adds each entry whose identifier the style doesn't already have.
     */
    internal val images: MutableMap<String, Bitmap> = mutableMapOf()
    /**
     * Info window bitmaps keyed by the feature id as a string; filled by configInfoWindow and
     * added to the style by updateImage.
     */
    private val infoImagesMap = hashMapOf<String, Bitmap>()

    private val job = Job()
    /**
     * Coroutines launched here run on the main thread and are cancelled together when onDestroy
     * cancels job.
     */
    internal val scope = CoroutineScope(job + Dispatchers.Main)

    internal val sharedCounterLock = ReentrantLock()
    /**
     * Created in initLocationEngine; its updates are removed in onDestroy.
     */
    private var locationEngine: LocationEngine? = null

    /**
     * Runs once from the style-load lambda, before the queued callbacks run, so every callback
     * finds a filled dictionary. Each bundle starts with an empty FeatureCollection so its source
     * exists before any features arrive.
     */
    private fun initMapboxBundle(style: Style) {

        val clusterdMarkerData = ClusteredMarkerMapboxBundle.create(context, MapboxBundleItentification.CLUSTERED_MARKER, 1000)


        val polylineSourceKey = "polyline"
        val polyLineBundle = LisaMapboxBundle(polylineSourceKey, GeoJsonSource(polylineSourceKey, FeatureCollection.fromFeatures(listOf())), 700, style = PolylineLayerBox)

        val polygoneSourceKey = "polygone"
        val polygoneBundle = LisaMapboxBundle(polygoneSourceKey, GeoJsonSource(polygoneSourceKey, FeatureCollection.fromFeatures(listOf())), 600, style = PolygoneLayerBox)


        val key = "gs-livepoints-polyline"
        // The source id here differs from the dictionary key LIVEPOINT; lookups go by the key.
        val livePoint = LivePointMapboxBundle(LIVEPOINT, GeoJsonSource(key, FeatureCollection.fromFeatures(listOf())), 900, style = LivePointLineBox)


        val localTrack = "localtrack"
        val localTrackBundle = LisaMapboxBundle(localTrack, GeoJsonSource(localTrack, FeatureCollection.fromFeatures(listOf())), 800, style = LocalTrackLineBox)


        val wayPointKey = "waypoint"
        // Points closer than a radius of 50 merge into clusters up to zoom 14; above that zoom
        // they show one by one.
        val waypointData = LisaMapboxBundle(MapboxBundleItentification.CLUSTERED_MARKER, GeoJsonSource(wayPointKey, FeatureCollection.fromFeatures(listOf()), GeoJsonOptions().withCluster(true).withClusterMaxZoom(14).withClusterRadius(50)), 1000, style = WaypointSymbolBox)


        // A new dictionary bound to this style replaces any earlier one.
        mapboxBundleList = MapboxDictionary(style)

        // The local key strings match the MapboxBundleItentification constants, so later lookups
        // by POLYGONE, POLYLINE or LOCAL_TRACKS find these bundles.
        mapboxBundleList!!.set(polygoneSourceKey, polygoneBundle)
        mapboxBundleList!!.set(polylineSourceKey, polyLineBundle)
        mapboxBundleList!!.set(localTrack, localTrackBundle)

        mapboxBundleList!!.set(LIVEPOINT, livePoint)
        mapboxBundleList!!.set(CLUSTERED_MARKER, clusterdMarkerData)


        mapboxBundleList!!.set(WAYPOINT, waypointData)


        // Sorted once, after all six bundles are registered.
        mapboxBundleList!!.sort()

    }

    internal var lisaIconManager: LisaIconManager

    internal var mapboxBundleList: MapboxDictionary<MapboxBundle>? = null

    init {
        mapboxStyleUrl = context.getString(R.string.mapboxStyleUrl)
        lisaIconManager = LisaIconManager.getInstance()
        // Nothing about the map is set up until onMapReady comes back from this call.
        getMapAsync(this)

    }

    fun setLastLocation(lastLocation: Location?) {
        this.lastLocation = lastLocation
    }

    /**
     * The engine's last result; before it delivers one, and again after any failure, the location
     * set last.
     */
    fun getLastLocation(): Location? {
        // The elvis falls back to lastLocation also when a result exists but its lastLocation is
        // null.
        return locationEngineResult?.lastLocation ?: lastLocation
    }

    fun setLocationComponent(locationComponent: LocationComponent?) {
        this._locationComponent = locationComponent
    }

    fun getLocationComponent(): LocationComponent? {
        return _locationComponent
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    fun setOnMapClickListener(l: OnMapClickListener) {
        this.mapClickListener = l
    }


    /**
     * Passes the result to the registered callback before storing it, so a call to
     * getLastLocation() from inside that callback still returns the previous result.
     */
    override fun onSuccess(result: LocationEngineResult) {

        locationEngineCallback?.onSuccess(result)
        this.locationEngineResult = result

        val loc = result.lastLocation
        // A result without a location keeps the earlier previous location.
        if (loc != null) {
            this._previousUserLocation = loc
        }


    }

    /**
     * Is called when the location engine fails to deliver a result
     */
    override fun onFailure(exception: Exception) {
        // Clearing the result makes getLastLocation fall back to the location set last.
        locationEngineResult = null
        locationEngineCallback?.onFailure(exception)
    }


    /**
     * Registers the callback without delivering anything now; it receives the next onSuccess or
     * onFailure.
     */
    fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        this.locationEngineCallback = callback
    }


    override fun onMapReady(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap

        mapboxMap.uiSettings.isAttributionEnabled = false
        mapboxMap.uiSettings.isLogoEnabled = false
        mapboxMap.uiSettings.compassGravity = Gravity.LEFT

        // Order inside the lambda: store the style, build the bundles, drain the queued callbacks,
        // then add the 134 by 134 default marker image, so queued callbacks run before that image
        // exists.
        mapboxMap.setStyle(this.mapboxStyleUrl) { s ->
            this.style = s
            initMapboxBundle(s)
            mapCallback.onMapAndStyleReady(mapboxMap, s)
            s.addImage(defaultIconMarkerKey, context.getCompatBitmap(context.getComaptDrawable(R.drawable.ic_point_red), 134, 134))
        }

        // Both listeners are attached after setStyle is called, so taps can arrive before the
        // style has loaded; the click handlers cope with missing bundles.
        mapboxMap.setOnInfoWindowClickListener(this)
        mapboxMap.addOnMapClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        locationEngine?.removeLocationUpdates(this)
        // Cancelling job cancels every coroutine started in scope.
        job.cancel()
    }

    /**
     * Removes both custom raster bundles and shows the placeholder layer again; waits for the
     * style if needed.
     */
    fun showDefaultLayer() {
        getMapAndStyleAsync { _, _ ->
            mapboxBundleList?.remove(MapboxBundleItentification.MAP_CUSTOM_MAP)
            mapboxBundleList?.remove(MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR)
            setVisiblePlaceholderLayer(true)
        }
    }

    /**
     * Uses the first config for the map and the second, if any, for the nomenclature layer; more
     * entries are ignored and an empty list changes nothing.
     */
    fun showCustomLayerWithMapConfig(configs: List<MapLayerConfig>) {
        getMapAndStyleAsync { _, _ ->
            if (configs.isNotEmpty()) {
                setVisiblePlaceholderLayer(false)
                createCustomRasterLayer(configs[0], configs.getOrNull(1))
            }
        }
    }

    private fun isVisiblePlaceholderLayer(): Boolean {
        return style!!.layers.firstOrNull { it.id == placeholderId }?.let { layer ->
            layer.visibility.value == "visible"
        } ?: false
    }

    /**
     * If the style has no layer with the placeholder id, nothing changes.
     */
    private fun setVisiblePlaceholderLayer(newValue: Boolean) {

        if (newValue) {
            style!!.layers.firstOrNull { it.id == placeholderId }?.setProperties(PropertyFactory.visibility("visible"))
        } else {
            style!!.layers.firstOrNull { it.id == placeholderId }?.setProperties(PropertyFactory.visibility("none"))
        }
    }

    /**
     * Needs a loaded style and dictionary; it is only called from inside getMapAndStyleAsync.
     */
    private fun createCustomRasterLayer(mapLayerConfig: MapLayerConfig, nomenklaturLayerConfig: MapLayerConfig?) {


        // The tile scheme falls back to "tms" when the config gives none; each call uses and then
        // raises customLayerCounter, so a map and a nomenclature made in one call get consecutive
        // tileset ids.
        fun createRaster(config: MapLayerConfig, identifier: String): Source {
            val rasterSource = TileSet("tileset_$customLayerCounter", config.buildTileUrl()).apply { scheme = config.scheme
                    ?: "tms" }
            customLayerCounter++
            return RasterSource(identifier, rasterSource, rasterTileSize)
        }

        // The earlier custom bundles lie below the placeholder: they go first, so the index holds once
        // sort() has taken every bundle out.
        mapboxBundleList!!.remove(MapboxBundleItentification.MAP_CUSTOM_MAP)
        mapboxBundleList!!.remove(MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR)
        // Ends as the index of the last layer with the placeholder id, or null if the style has
        // none.
        var index: Int? = null
        style!!.layers.forEachIndexed { idx, layer ->
            if (layer.id == placeholderId) {
                index = idx
            }
        }
        // The map raster gets 10 and the nomenclature raster 5; both are given the same
        // placeholder index.
        val mapCustomMap = LisaMapboxBundle(MapboxBundleItentification.MAP_CUSTOM_MAP, createRaster(mapLayerConfig, MapboxBundleItentification.MAP_CUSTOM_MAP), 10, index, style = CustomMapBoxRasterLayer(mapLayerConfig))
        mapboxBundleList!!.set(MapboxBundleItentification.MAP_CUSTOM_MAP, mapCustomMap)

        if (nomenklaturLayerConfig != null) {

            val customNomenklaturMap = LisaMapboxBundle(MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR, createRaster(nomenklaturLayerConfig, MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR), 5, index, style = CustomNomenklaturRasterLayer(nomenklaturLayerConfig))
            mapboxBundleList!!.set(MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR, customNomenklaturMap)
        }

        // Sorting again places the new raster bundles among the existing ones.
        mapboxBundleList!!.sort()
    }


    override fun onInfoWindowClick(marker: Marker): Boolean {
        TODO("not implemented")
    }

    /**
     * An info window hit wins over a symbol hit: tapping a window notifies the listener and hides
     * all windows, tapping a symbol shows its windows, and tapping neither hides them and returns
     * false.
     */
    private fun handleClickIcon(screenPoint: PointF): Boolean {
        val symbolFeature = mapboxMap!!.queryRenderedFeatures(screenPoint, MapboxBundleLayoutItentification.CLUSTERED_MARKERS).firstOrNull()
        val infoWindowFeature = mapboxMap!!.queryRenderedFeatures(screenPoint, MapboxBundleLayoutItentification.CLUSTERED_MARKER_INFO_WINDOWS).firstOrNull()
        // Before the style has loaded there are no bundles, so nothing is hit.
        val isClickInSymbol = (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.CLUSTERED_MARKER) as? ClusteredMarkerMapboxBundle)
                ?.let { bundle ->
                    if (infoWindowFeature != null) {
                        mapClickListener?.onInfoWindowClick(this, infoWindowFeature)
                        bundle.hideAllInfoWindows()
                        true
                    } else {
                        if (symbolFeature != null) {
                            bundle.showInfoWindowsByFeature(symbolFeature)
                            true
                        } else {
                            bundle.hideAllInfoWindows()
                            false
                        }
                    }
                } ?: false
        if (isClickInSymbol) {
            return true
        }
        return false

    }


    /**
     * Queries a 10 px box around the tap so thin lines are easier to hit; a tap at (100, 200)
     * searches x 90 to 110 and y 190 to 210. Only the first feature found counts, and a feature
     * that is not a LineString gives false.
     */
    private fun handleLineString(screenPoint: PointF): Boolean {
        val offset = 10f
        val rectF = RectF(screenPoint.x - offset, screenPoint.y - offset, screenPoint.x + offset, screenPoint.y + offset)
        mapboxMap!!.queryRenderedFeatures(rectF, MapboxBundleLayoutItentification.POLYLINE_LINE).firstOrNull()?.let { feature ->
            if (feature.isLineString()) {
                val geometry = feature.geometry() as LineString
                mapClickListener?.onClickLineString(this, feature, geometry)
                return true
            }
        }
        return false
    }


    /**
     * Tests the exact tap point; a fill hit is preferred over an outline hit, and the feature must
     * be a Polygon to be reported.
     */
    private fun handlePolygon(screenPoint: PointF): Boolean {
        val fillFeature: Feature? = mapboxMap!!.queryRenderedFeatures(screenPoint, MapboxBundleLayoutItentification.POLYGONE_FILL).firstOrNull()
        val lineFeature: Feature? = mapboxMap!!.queryRenderedFeatures(screenPoint, MapboxBundleLayoutItentification.POLYGONE_LINE).firstOrNull()

        (fillFeature ?: lineFeature)?.let {
            if (it.isPolygon()) {
                mapClickListener?.onClickPolygon(this, it, it.geometry() as Polygon)
                return true
            }
        }

        return false
    }


    /**
     * The listener hears about every tap first. Before the map is ready there is no projection and
     * the tap returns false. Layers are then tested in order, and returning true consumes the
     * click.
     */
    override fun onMapClick(point: LatLng): Boolean {

        mapClickListener?.onMapClick(point)

        val pointF: PointF = mapboxMap?.projection?.toScreenLocation(point) ?: return false

        if (handleClickIcon(pointF)) {
            return true
        }

        if (handleLineString(pointF)) {
            return true
        }

        if (handlePolygon(pointF)) {
            return true
        }

        if (handleClickIcon(pointF)) {
            return true
        }

        return false
    }


    /**
     * Does nothing without location permission. Otherwise it activates the map's location
     * component with the loaded style, applies the custom options, enables it and starts the
     * location engine, in that order.
     */
    @SuppressLint("MissingPermission")
    fun enableLocationComponent() {
        getMapAndStyleAsync { map, style ->

            if (PermissionsManager.areLocationPermissionsGranted(context)) {

                // Accuracy circle colour comes from a color resource; tracking gestures are
                // managed by the component.
                val customLocationComponentOptions: LocationComponentOptions = LocationComponentOptions.builder(context)
                        .trackingGesturesManagement(true)
                        .accuracyColor(ContextCompat.getColor(context, R.color.mapbox_offline_green))
                        .build()

                this._locationComponent = map.locationComponent
                this._locationComponent!!.apply {
                    activateLocationComponent(context, style)
                    applyStyle(customLocationComponentOptions)

                    setLocationComponentEnabled(true)
                }
                initLocationEngine()
            }
        }
    }

    /**
     * Waits only for the map, not the style, and does nothing while no location component has been
     * set by enableLocationComponent or the setter.
     */
    @SuppressLint("MissingPermission")
    fun setLocationComponent(@CameraMode.Mode cameraMode: Int, @RenderMode.Mode renderMode: Int) {
        getMapAsync {

            _locationComponent?.setLocationComponentEnabled(true)
            _locationComponent?.setCameraMode(cameraMode)
            _locationComponent?.setRenderMode(renderMode)
        }
    }

    @SuppressLint("MissingPermission")
    private fun initLocationEngine() {
        // An engine from an earlier call stops delivering before the new one starts.
        locationEngine?.removeLocationUpdates(this)
        locationEngine = LocationEngineProvider.getBestLocationEngine(context)


        // Asks for high-accuracy fixes every 1000 ms, batched for at most 5000 ms.
        val request = LocationEngineRequest.Builder(defaultIntervalInMs)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(defaultMaxWaitTime).build()
        // Asks for the cached fix through onSuccess, then starts periodic updates delivered on the
        // main thread.
        locationEngine!!.getLastLocation(this)
        locationEngine!!.requestLocationUpdates(request, this, Looper.getMainLooper())
    }


    /**
     * Each cleared bundle must be updated to push the now empty data to its source; a bundle
     * missing from the dictionary is skipped by the safe cast.
     */
    fun clearLisaFeatures() {

        getMapAndStyleAsync { _, _ ->
            (mapboxBundleList?.mapboxBundleList?.get(CLUSTERED_MARKER) as? ClusteredMarkerMapboxBundle)?.clear()
            (mapboxBundleList?.mapboxBundleList?.get(POLYLINE) as? LisaMapboxBundle)?.clear()
            (mapboxBundleList?.mapboxBundleList?.get(POLYGONE) as? LisaMapboxBundle)?.clear()

            mapboxBundleList?.update(CLUSTERED_MARKER)
            mapboxBundleList?.update(POLYLINE)
            mapboxBundleList?.update(POLYGONE)
        }
    }

    fun showLisaFeatures(collection: List<LisaFeature>, callback: () -> Unit) {

        // The lambda object runs once map and style are ready.
        getMapAndStyleAsync(ShowLisaFeaturesLambda(this, collection, callback))
    }

    /**
     * Replaces the polyline bundle's contents with one feature per trackId, pushes them to the
     * map, then calls callback. Throws if the dictionary or the polyline bundle is missing.
     */
    fun showTrackFeatures(collection: List<TrackFeature>, callback: () -> Unit) {
        getMapAndStyleAsync { _, _ ->
            val bundle = (mapboxBundleList!!.mapboxBundleList[POLYLINE] as? LisaMapboxBundle)!!.apply { clear() }
            collection.forEach { track ->
                bundle.put(track.trackId, track.feature.getAsSuitableLisaFeature())
            }
            mapboxBundleList?.update(POLYLINE)
            callback()
        }
    }


    /**
     * Only adds images the style lacks; a bitmap changed under an id already in the style is not
     * replaced there.
     */
    fun updateImage() {

        getMapAndStyleAsync { _, s ->

             images.forEach { (identifier, bitmap) ->
                if (s.getImage(identifier) == null) {
                    s.addImage(identifier, bitmap)
                }
            }


            infoImagesMap.forEach { (t, u) ->
                if (s.getImage(t) == null) {
                    s.addImage(t, u)
                }
            }
        }
    }

    /**
     * Builds the info window bubble for a feature: the title shows the name or is hidden when
     * there is none, and the description is always hidden. The rendered bitmap is stored under the
     * feature id, replacing any earlier one in the map.
     */
    internal fun configInfoWindow(feature: LisaFeature) {
        val bubbleLayout = LayoutInflater.from(context).inflate(R.layout.symbol_layer_info_window_layout_callout, null) as BubbleLayout

        val titleTextView = bubbleLayout.findViewById<TextView>(R.id.info_window_title)
        val name = feature.name
        if (name != null) {
            titleTextView.text = name
        } else {
            titleTextView.visibility = View.GONE
        }

        val descriptionTextView = bubbleLayout.findViewById<TextView>(R.id.info_window_description)
        descriptionTextView.visibility = View.GONE

        // Measuring first supplies measuredWidth; a bubble 200 px wide gets its arrow at 95.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        bubbleLayout.measure(measureSpec, measureSpec)
        // center the callout arrow below the bubble
        bubbleLayout.setArrowPosition(bubbleLayout.measuredWidth.toFloat() / 2 - 5)

        // Rendered offscreen; it reaches the style only through updateImage.
        val bitmap = SymbolGenerator.generate(bubbleLayout)
        infoImagesMap[feature.id.toString()] = bitmap
    }


    ///------------------------------------------------------------------ Helper

    fun deleteLivePosition() {
        (this.mapboxBundleList?.mapboxBundleList?.get(LIVEPOINT) as? LivePointMapboxBundle)?.clear()
        // Runs directly, not through getMapAndStyleAsync: before the style has loaded the
        // dictionary is null and both steps do nothing.
        mapboxBundleList?.update(LIVEPOINT)
    }

    /**
     * Runs the callback at once, on the calling thread, when map and style are both set; otherwise
     * it is queued and runs from the style-load lambda.
     */
    fun getMapAndStyleAsync(callback: OnMapAndStyleReadyCallback) {
        val map = this.mapboxMap
        val style = this.style

        if (style != null && map != null) {
            callback.onMapAndStyleReady(map, style)
        } else {
            mapCallback.addOnMapReadyCallback(object : OnMapAndStyleReadyCallback {
                override fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
                    callback.onMapAndStyleReady(mapboxMap, style)
                }
            })
        }
    }

    /**
     * Adapts a lambda to the interface form.
     */
    fun getMapAndStyleAsync(callback: (MapboxMap, Style) -> Unit) {
        getMapAndStyleAsync(object : OnMapAndStyleReadyCallback {
            override fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
                callback(mapboxMap, style)
            }
        })
    }

    /**
     * A geometry that is not a LineString passes an empty point list.
     */
    fun addLivePointNetworktrack(collection: TrackFeature) {
        getMapAndStyleAsync { _, _ ->
            val geometry = collection.feature.geometry()
            val point: MutableList<Point> = (geometry as? LineString)?.coordinates() ?: mutableListOf()
            (mapboxBundleList?.mapboxBundleList?.get(LIVEPOINT) as? LivePointMapboxBundle)?.putNetworktrack(point)

        }
    }

    /**
     * Locations are passed to the live-point bundle as given, once the style is ready.
     */
    fun addLivePointLocationServiceCash(locations: List<Location>) {
        getMapAndStyleAsync { _, _ ->
            (mapboxBundleList?.mapboxBundleList?.get(LIVEPOINT) as? LivePointMapboxBundle)?.putLocationserviceCash(locations)
        }
    }

    /**
     * When the trail holds fewer than two points and a previous engine location exists, that
     * location is appended first; from an empty trail this gives the previous and the new point.
     * Throws if no LivePointMapboxBundle is registered.
     */
    fun appendLivePointCurrentPosition(location: Location) {
        getMapAndStyleAsync { _, _ ->
            val livePoint = mapboxBundleList!!.mapboxBundleList.values.filterIsInstance<LivePointMapboxBundle>().firstOrNull()!!
            val prev = _previousUserLocation
            if ((livePoint.currentLivePoins.size < 2) && prev != null) {
                livePoint.appendCurrentPosition(prev)
            }
            livePoint.appendCurrentPosition(location)
        }
    }

    /**
     * Pushes the live-point bundle's current data to the map.
     */
    fun showLivePoint() {
        getMapAndStyleAsync { _, _ ->
            mapboxBundleList?.update(LIVEPOINT)
        }
    }


    ////------------------------------------------------ InnerClasses

    private class MapCallback {

        private val onMapAndStyleReadyCallbackList: MutableList<OnMapAndStyleReadyCallback> = mutableListOf()

        /**
         * Runs each callback in the order added and removes it, so each runs once. Since style is
         * set before this runs, a callback calling getMapAndStyleAsync gets its inner callback at
         * once instead of adding to this list while it is iterated.
         */
        fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
            if (onMapAndStyleReadyCallbackList.size > 0) {
                val iterator = onMapAndStyleReadyCallbackList.iterator()
                while (iterator.hasNext()) {
                    val callback = iterator.next()
                    callback.onMapAndStyleReady(mapboxMap, style)
                    iterator.remove()
                }
            }
        }

        fun addOnMapReadyCallback(callback: OnMapAndStyleReadyCallback) {
            onMapAndStyleReadyCallbackList.add(callback)
        }

        fun onDestroy() {
            onMapAndStyleReadyCallbackList.clear()
        }

    }

    /**
     * Keys of the bundles in the dictionary.
     */
    object MapboxBundleItentification {

        const val CLUSTERED_MARKER = "clustered-marker"
        const val POLYLINE = "polyline"
        const val POLYGONE = "polygone"
        const val WAYPOINT = "waypoint"
        const val LOCAL_TRACKS = "localtrack"
        const val LIVEPOINT = "livepoint"
        const val MAP_CUSTOM_MAP = "map-custom-map"
        const val MAP_CUSTOM_NOMENKLATUR = "custom-nomenklatur"

    }

    /**
     * Layer ids queried when a tap is hit-tested.
     */
    object MapboxBundleLayoutItentification {

        const val CLUSTERED_MARKERS = "polylineMarkers-markers"
        const val CLUSTERED_MARKER_CLUSTER_NUMBERS = "clusteredMarker-clusterNumbers"
        const val CLUSTERED_MARKER_CLUSTER_CIRCLES = "clusteredMarker-clusterCircles"
        const val CLUSTERED_MARKER_INFO_WINDOWS = "clusteredMarker-infowindow"
        const val POLYLINE_LINE = "polyline-line"
        const val POLYGONE_LINE = "polygone-line"
        const val POLYGONE_FILL = "polygone-fill"
        const val WAYPOINT_SYMBOL = "waypoint-symbol"
        const val LIVE_POINT_LINE = "livePoint-line"
        const val LOCAL_TRACK_LINE = "localTrack-line"

    }

    /**
     * Property keys set on features.
     */
    object FeatureAttributeKey {
        const val LISA_ID = "id"
        const val SELECTED = "selected"
        const val ICON_IMAGE = "lisa-icon-image"
        const val ICON_OPACITY = "lisa-icon-opersity"
        const val LINE_COLOR = "lisa-line-color"
        const val LINE_OPACITY = "lisa-line-opersity"
        const val LINE_WIDTH = "lisa-line-width"
        const val POLYGONE_FILL_COLOR = "lisa-fill-color"
        const val POLYGONE_STROKE_OPACITY = "lisa-stroke-opacity"
        const val MAPBOX_BUNDLE_IDENTIFIER = "mapbox-bundle-identifier"
    }


    /**
     * Draws a view into a bitmap without attaching it to a window.
     */
    private object SymbolGenerator {

        internal fun generate(view: View): Bitmap {
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.measure(measureSpec, measureSpec)

            val measuredWidth = view.measuredWidth
            val measuredHeight = view.measuredHeight

            // Laying out at the measured size is needed before draw; the bitmap has that same
            // size.
            view.layout(0, 0, measuredWidth, measuredHeight)
            val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
            // The transparent background keeps the bubble's shape when used as a map image.
            bitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            return bitmap
        }
    }

    fun sets() {

    }

}
