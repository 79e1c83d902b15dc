/*
 * Builds one GeoJSON feature collection from up to three line tracks. The network track and the
 * location-service track are each replaced as a whole by their put methods, while the live track
 * grows point by point through appendCurrentPosition. getFeatureCollection turns each non-empty
 * track into a black line feature of width 5. It then adds short connector lines from the end of
 * one track to the start of the next. clear empties all three tracks, and the stored state reaches
 * the map only when getFeatureCollection is read again.
 */
package at.torvaria.lisaapp.view.map.bundle

import android.location.Location

import at.torvaria.lisaapp.view.map.util.MapboxBundle

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class LivePointMapboxBundle : MapboxBundle {

    /**
     * Builds the layers by handing the source to style, so the layers can refer to the very source
     * this bundle holds.
     */
    constructor(
        identifier: String,
        source: Source,
        priority: Int = 1000,
        atLayerIndex: Int? = null,
        style: (Source) -> ArrayList<Layer>
    ) :
            super(identifier, style(source), source, priority, atLayerIndex)

    constructor(
        identifier: String,
        styleLayer: ArrayList<Layer>,
        source: Source,
        priority: Int,
        atLayerIndex: Int?
    ) : super(identifier, styleLayer, source, priority, atLayerIndex)


    //Feature Properties
    private var networktrackFeature: Feature? = null
    /**
     * Null means the track is absent; each put method sets its feature to null when given an empty
     * list.
     */
    private var locationserviceCashFeature: Feature? = null

    private val _currentLivePoins: ArrayList<Location> = ArrayList()
    /**
     * Starts out as the same list object as _currentLivePoins, so points appended or cleared
     * through the methods show through it.
     */
    var currentLivePoins: ArrayList<Location> = _currentLivePoins

    fun putNetworktrack(points: List<Point>) {
        // An empty list drops the track instead of building a line with no points.
        if (points.isEmpty()) {
            networktrackFeature = null
            return
        }

        val feature = Feature.fromGeometry(LineString.fromLngLats(points))

        feature.addNumberProperty("lisa-line-width", 5.0)
        feature.addStringProperty("lisa-line-color", "#000000")
        feature.addNumberProperty("lisa-line-opersity", 1.0f)
        feature.addBooleanProperty("selected", false)

        networktrackFeature = feature
    }

    fun putLocationserviceCash(locations: List<Location>) {
        if (locations.isEmpty()) {
            locationserviceCashFeature = null
            return
        }

        // Keeps list order and passes longitude before latitude, the order GeoJSON points use.
        val points =
            locations.map { Point.fromLngLat(it.longitude, it.latitude) }

        val feature = Feature.fromGeometry(LineString.fromLngLats(points))

        feature.addNumberProperty("lisa-line-width", 5.0)
        feature.addStringProperty("lisa-line-color", "#000000")
        feature.addNumberProperty("lisa-line-opersity", 1.0f)
        feature.addBooleanProperty("selected", false)

        locationserviceCashFeature = feature
    }

    fun appendCurrentPosition(position: Location) {
        _currentLivePoins.add(position)
    }

    fun clearCurrentPosition() {
        _currentLivePoins.clear()
    }

    /**
     * Rebuilt from the point list on every read, so each access yields a new Feature; it is null
     * while no position has been appended.
     */
    val currentFeature: Feature?
        get() {
            if (_currentLivePoins.isEmpty()) return null

            val points = _currentLivePoins.map { Point.fromLngLat(it.longitude, it.latitude) }

            val feature = Feature.fromGeometry(LineString.fromLngLats(points))

            feature.addNumberProperty("lisa-line-width", 5.0)
            feature.addStringProperty("lisa-line-color", "#000000")
            feature.addNumberProperty("lisa-line-opersity", 1.0f)
            feature.addBooleanProperty("selected", false)

            return feature
        }

    /**
     * The result holds the tracks that exist, followed by the gap connectors. Example: a network
     * track ending at A, a cache track running from B to B2 and a live track starting at C give
     * gaps A→B and B2→C. With no cache track they give only A→C, and with no network track only
     * B2→C can appear.
     */
    override fun getFeatureCollection(): FeatureCollection {

        val networktrackPoints = ((networktrackFeature?.geometry()) as? LineString)?.coordinates()
        val locationserviceCashPoints =
            ((locationserviceCashFeature?.geometry()) as? LineString)?.coordinates()
        val currentPoints = ((currentFeature?.geometry()) as? LineString)?.coordinates()

        val gapFeatures = ArrayList<Feature>()

        if (networktrackPoints?.firstOrNull() != null) {
            if (locationserviceCashPoints?.firstOrNull() != null) {
                Feature.fromGeometry(
                    LineString.fromLngLats(
                        listOf(
                            networktrackPoints.last(),
                            locationserviceCashPoints.first()
                        )
                    )
                ).also { gap ->
                    gap.configForLivePointFeature()
                    gapFeatures.add(gap)
                }
            } else if (locationserviceCashPoints == null && (networktrackPoints.lastOrNull() != null) && currentPoints?.firstOrNull() != null){
                Feature.fromGeometry(
                    LineString.fromLngLats(
                        listOf(
                            networktrackPoints.last(),
                            currentPoints.first()
                        )
                    )
                ).also { gap ->
                    gap.configForLivePointFeature()
                    gapFeatures.add(gap)
                }
            }
        }

        // Connects the cache track's last point to the first live point whether or not a network
        // track exists.
        if (locationserviceCashPoints?.lastOrNull() != null) {
            (currentPoints?.firstOrNull())?.also {
                Feature.fromGeometry(
                    LineString.fromLngLats(
                        listOf(
                            locationserviceCashPoints.last(),
                            it
                        )
                    )
                ).also { gap ->
                    gap.configForLivePointFeature()
                    gapFeatures.add(gap)
                }
            }

        }

        return FeatureCollection.fromFeatures(listOfNotNull(
            networktrackFeature,
            locationserviceCashFeature,
            currentFeature
        ).toMutableList().apply {
            addAll(gapFeatures)
        })
    }

    /**
     * Gives a connector the same line properties as the tracks, so the gaps are drawn like the
     * lines they join.
     */
    private fun Feature.configForLivePointFeature() {
        addNumberProperty("lisa-line-width", 5.0)
        addStringProperty("lisa-line-color", "#000000")
        addNumberProperty("lisa-line-opersity", 1.0f)
        addBooleanProperty("selected", false)
    }

    /**
     * Resets all three tracks; the map changes only after the feature collection is pushed to the
     * source again.
     */
    override fun clear() {
        _currentLivePoins.clear()
        networktrackFeature = null
        locationserviceCashFeature = null
    }


    class FeatureIdentifier {
        companion object {
            val NETWORK_TRACK = "networktrack"
            val LOCATIONSERVICE_CASH = "locationservice-cash"
            val CURRENT = "current"

        }
    }

}
