// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.maps), a native renderer that can't load on
// the JVM: the map keeps its style, camera and listeners, projects with Web Mercator over the view's size, and
// answers queryRenderedFeatures by hit-testing the features of the named layers' GeoJSON sources.
package com.mapbox.mapboxsdk.maps

import android.graphics.PointF
import android.graphics.RectF
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.turf.TurfJoins

class UiSettings {
    var isAttributionEnabled = true
    var isLogoEnabled = true
    var compassGravity = 0
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
}

class MapboxMap internal constructor(private val view: MapView) {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker): Boolean
    }

    val uiSettings = UiSettings()
    val locationComponent = LocationComponent()
    var cameraPosition = CameraPosition(LatLng(), 0.0)
    val projection get() = Projection(cameraPosition, view.width, view.height)
    private var style: Style? = null
    private val clickListeners = ArrayList<OnMapClickListener>()
    private var infoWindowClickListener: OnInfoWindowClickListener? = null

    /** The style URL's own layers are not fetched: the style starts with the placeholder layer the app expects. */
    fun setStyle(url: String, callback: Style.OnStyleLoaded) {
        val loaded = Style(url)
        style = loaded
        // The callback runs before setStyle returns, unlike the SDK, which calls it later, once
        // the style has loaded.
        callback.onStyleLoaded(loaded)
    }

    fun easeCamera(update: CameraUpdate) {
        // The camera jumps at once with no animation, unlike the SDK's easeCamera, which moves it
        // over a duration.
        cameraPosition = update.getCameraPosition(this)
    }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners.add(listener)
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    internal fun click(point: LatLng) {
        clickListeners.toList().any { it.onMapClick(point) }
    }

    fun queryRenderedFeatures(point: PointF, vararg layerIds: String): List<Feature> =
        queryRenderedFeatures(RectF(point.x, point.y, point.x, point.y), *layerIds)

    /** The features of the named, visible layers whose geometry lies under the box, filters applied. */
    fun queryRenderedFeatures(box: RectF, vararg layerIds: String): List<Feature> {
        val style = style ?: return emptyList()
        val projection = projection
        return layerIds.flatMap { layerId ->
            val layer = style.layers.find { it.id == layerId } ?: return@flatMap emptyList<Feature>()
            if (layer.visibility.value == "none") return@flatMap emptyList<Feature>()
            // Only GeoJSON sources are searched, so layers on any other source give no features,
            // unlike the SDK, which queries whatever it has rendered.
            val source = style.sources.find { it.id == layer.sourceId } as? GeoJsonSource ?: return@flatMap emptyList<Feature>()
            // symbols are hit within their icon, lines and fills within a finger's reach of the tap
            val reach = if (layer is SymbolLayer) 24f else 8f
            val area = RectF(box.left - reach, box.top - reach, box.right + reach, box.bottom + reach)
            source.features.filter { feature ->
                layer.filter?.evaluate(feature) != false && feature.geometry()?.let {
                    hits(it, area, projection, layer is FillLayer, projection.fromScreenLocation(PointF(box.centerX(), box.centerY())))
                } == true
            }
        }
    }

    private fun hits(geometry: Any, area: RectF, projection: Projection, fill: Boolean, center: LatLng): Boolean {
        fun screen(point: Point) = projection.toScreenLocation(LatLng(point.latitude(), point.longitude()))
        fun line(points: List<Point>) = points.map(::screen).zipWithNext().any { (a, b) -> segmentHitsBox(a, b, area) } ||
                points.any { area.contains(screen(it).x, screen(it).y) }
        return when (geometry) {
            is Point -> screen(geometry).let { area.contains(it.x, it.y) }
            is LineString -> line(geometry.coordinates())
            is MultiLineString -> geometry.coordinates().any(::line)
            is Polygon -> (fill && TurfJoins.inside(Point.fromLngLat(center.longitude, center.latitude), geometry)) ||
                    geometry.coordinates().any(::line)
            is MultiPolygon -> geometry.polygons().any { hits(it, area, projection, fill, center) }
            else -> false
        }
    }

    private fun segmentHitsBox(a: PointF, b: PointF, box: RectF): Boolean {
        val steps = maxOf(1, (maxOf(Math.abs(b.x - a.x), Math.abs(b.y - a.y)) / 2).toInt())
        return (0..steps).any { i ->
            val t = i.toFloat() / steps
            box.contains(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)
        }
    }
}
