/*
 * Bundles a clustering GeoJSON source with the style layers that draw it: one info-window symbol
 * layer, one marker symbol layer, three coloured cluster circle layers and one cluster-count label
 * layer. The companion create builds all of these around an empty source and an empty feature map.
 * After that, put and remove edit the map by identifier, and getFeatureCollection turns the map's
 * current values into a new collection. The info-window methods only rewrite the filter of the
 * info-window layer held in styleLayer, so info windows are shown for at most one identifier at a
 * time.
 */
package at.torvaria.lisaapp.view.map.bundle

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.view.map.util.MapboxBundle
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source

class ClusteredMarkerMapboxBundle(
        private val features: MutableMap<String, Feature>,
        identifier: String,
        styleLayer: ArrayList<Layer>,
        source: Source,
        priority: Int,
        atLayerIndex: Int?)
    : MapboxBundle(identifier, styleLayer, source, priority, atLayerIndex) {

    /**
     * These are layer ids. The circle layers are not listed here; create names them cluster-0 to
     * cluster-2.
     */
    object LayoutItentification {
        const val CLUSTERED_MARKERS = "polylineMarkers-markers"
        const val INFO_WINDOWS = "clusteredMarker-infowindow"
        const val CLUSTER_NUMBERS = "clusteredMarker-clusterNumbers"
        const val CIRCLES = "clusteredMarker-clusterCircles"
    }

    /**
     * This is the feature property that put writes and showInfoWindowsByFeature matches against.
     */
    object FeatureAttributeKey {
        const val IDENTIFIER = "identifier"
    }

    companion object {
        fun create(context: Context,
                   identifier: String,
                   priority: Int): ClusteredMarkerMapboxBundle {

            val featureArray = arrayOf<Feature>()

            // The source starts with no features.
            val featureCollection = FeatureCollection.fromFeatures(featureArray.toList())

            // Points within a 50 pixel radius are merged into clusters up to zoom 14, and above
            // that every point is drawn on its own. Cluster features carry a point_count property,
            // which the circle and number layers read.
            val clusterSource = GeoJsonSource(
                    identifier,
                    featureCollection,
                    GeoJsonOptions()
                            .withCluster(true)
                            .withClusterMaxZoom(14)
                            .withClusterRadius(50)
            )

            val styleLayer = arrayListOf<Layer>()

            //InfoWindow Popup Layer
            val infoWindow =
                    SymbolLayer(LayoutItentification.INFO_WINDOWS, clusterSource.id)
                            .withProperties(
                                    PropertyFactory.iconImage("{id}"),
                                    PropertyFactory.iconAnchor("bottom"),
                                    PropertyFactory.iconAllowOverlap(true),
                                    PropertyFactory.iconOffset(arrayOf(-2f, -40f))
                            )
                            .withFilter(Expression.literal(false));
                            styleLayer.add(infoWindow)

            //Adjust marker color based on number of clustered points
            val layers = arrayOf(
                    intArrayOf(150, ContextCompat.getColor(context, R.color.mapbox_gray)),
                    intArrayOf(20, ContextCompat.getColor(context, R.color.mapbox_blue)),
                    intArrayOf(0, ContextCompat.getColor(context, R.color.mapbox_gray_dark))
            )

            // Draws features using the image, opacity and size held in their own lisa-icon-image,
            // lisa-icon-opersity and mag properties. Dividing mag by 1 leaves it unchanged, so mag
            // 0.5 gives an icon at half size.
            val singleLayer = SymbolLayer(LayoutItentification.CLUSTERED_MARKERS, clusterSource.id)
                    .apply {
                        setProperties(
                                PropertyFactory.iconImage(Expression.get("lisa-icon-image")),
                                PropertyFactory.iconOpacity(Expression.toNumber(Expression.get("lisa-icon-opersity"))),
                                PropertyFactory.iconAnchor("bottom"),
                                PropertyFactory.iconAllowOverlap(true),
                                PropertyFactory.iconOffset(arrayOf(0f, -8f)),
                                PropertyFactory.iconSize(Expression.division(
                                        Expression.get("mag"),
                                        Expression.literal(1f)
                                ))
                        )
                    }
            styleLayer.add(singleLayer)

            //Add Clustered Circle Layers
            for (i in layers.indices) {
                // All circles share radius 18; only the colour and the count range differ from
                // layer to layer.
                val circleLayer = CircleLayer("cluster-$i", clusterSource.id).apply {
                    setProperties(
                            PropertyFactory.circleColor(layers[i][1]),
                            PropertyFactory.circleRadius(18f)
                    )

                    // Each layer shows only features that have point_count. Row i covers counts
                    // from its own bound up to, but not including, the previous row's bound. So
                    // cluster-0 takes 150 and more, cluster-1 takes 20 to 149, and cluster-2 takes
                    // 0 to 19, and each cluster matches exactly one circle layer.
                    val pointCount = Expression.toNumber(Expression.get("point_count"))

                    // Add a filter (point_count) to the `cluster-$i` layer
                    setFilter(
                            if (i == 0) {
                                Expression.all(Expression.has("point_count"),
                                        Expression.gte(pointCount, Expression.literal(layers[i][0])))
                            } else {
                                Expression.all(Expression.has("point_count"),
                                        Expression.gte(pointCount, Expression.literal(layers[i][0])),
                                        Expression.lt(pointCount, Expression.literal(layers[i - 1][0])))
                            }
                    )
                }

                styleLayer.add(circleLayer)
            }

            //Add Clustered Number Layer
            val clusterNumberSymbolLayer =
                    SymbolLayer(LayoutItentification.CLUSTER_NUMBERS, clusterSource.id).apply {
                        // Labels each cluster with its point count in white. The label is drawn
                        // even where it would collide with other labels or icons.
                        setProperties(
                                PropertyFactory.textField(Expression.toString(Expression.get("point_count"))),
                                PropertyFactory.textSize(12f),
                                PropertyFactory.textColor(Color.WHITE),
                                PropertyFactory.textIgnorePlacement(true),
                                PropertyFactory.textAllowOverlap(true)
                        )
                    }

            styleLayer.add(clusterNumberSymbolLayer)

            // The bundle starts with an empty feature map and no fixed layer index.
            return ClusteredMarkerMapboxBundle(
                    mutableMapOf(),
                    identifier,
                    styleLayer,
                    clusterSource,
                    priority,
                    null
            )
        }
    }

    /**
     * Writes the identifier into the feature itself before storing it, so the passed Feature
     * object is changed. A repeated identifier replaces the earlier feature.
     */
    fun put(identifier: String, feature: Feature) {
        feature.addStringProperty(FeatureAttributeKey.IDENTIFIER, identifier)
        features[identifier] = feature
    }

    /**
     * Removing an unknown identifier leaves the map unchanged.
     */
    fun remove(identifier: String) {
        features.remove(identifier)
    }

    /**
     * Hides every info window again. Throws NullPointerException when styleLayer holds no
     * SymbolLayer with the info-window id.
     */
    fun hideAllInfoWindows() {
        styleLayer.find { layer -> layer.id == LayoutItentification.INFO_WINDOWS }
                .let { layer -> layer as? SymbolLayer }
                ?.withFilter(Expression.literal(false))
                ?: throw NullPointerException()
    }

    /**
     * Shows the info window only for features whose identifier property equals the one put stored
     * on the given feature; for example, after put("a", f), only features tagged a pass the
     * filter. Throws the same exception as hideAllInfoWindows when the layer is missing.
     */
    fun showInfoWindowsByFeature(feature: Feature) {
        styleLayer.find { layer -> layer.id == LayoutItentification.INFO_WINDOWS }
                .let { layer -> layer as? SymbolLayer }
                ?.withFilter(
                        Expression.switchCase(
                                Expression.eq(Expression.get(FeatureAttributeKey.IDENTIFIER), feature.getStringProperty(FeatureAttributeKey.IDENTIFIER)),
                                Expression.literal(true),
                                Expression.literal(false)
                        )
                )
                ?: throw NullPointerException()
    }

    /**
     * Has the same effect as hideAllInfoWindows, including the exception when the info-window
     * layer is missing.
     */
    fun resetAppearanceOfSelectedElements() {
        styleLayer.find { layer -> layer.id == LayoutItentification.INFO_WINDOWS }
                .let { layer -> layer as? SymbolLayer }
                ?.withFilter(Expression.literal(false))
                ?: throw NullPointerException()
    }

    /**
     * Builds a fresh collection on each call from the map's current values, so it reflects every
     * put, remove and clear made before the call.
     */
    override fun getFeatureCollection(): FeatureCollection {
        return FeatureCollection.fromFeatures(features.values.toList())
    }

    /**
     * Empties only the feature map; the layers and their current filters stay as they are.
     */
    override fun clear() {
        features.clear()
    }
}
