/*
 * Holds a keyed set of GeoJSON features together with a source and style layers built by the
 * caller. The secondary constructor passes the source to the style lambda to get the layers,
 * defaulting priority to 1000 and the layer index to null. Put, remove and clear edit the map, and
 * getFeatureCollection snapshots its current values.
 */
package at.torvaria.lisaapp.view.map.bundle

import at.torvaria.lisaapp.view.map.util.MapboxBundle
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class LisaMapboxBundle(
        var features: MutableMap<String, Feature>,
        identifier: String,
        styleLayer: ArrayList<Layer>,
        source: Source,
        priority: Int,
        atLayerIndex: Int?)
    : MapboxBundle(identifier, styleLayer, source, priority, atLayerIndex) {

    constructor(identifier: String,
                source: Source,
                priority: Int = 1000,
                atLayerIndex: Int? = null,
                style: (source: Source) -> ArrayList<Layer>
    )
            : this(
            mutableMapOf(),
            identifier,
            style(source),
            source,
            priority,
            atLayerIndex
    )

    class FeatureAttributeKey {
        companion object {
            val IDENTIFIER = "identifier"
        }
    }

    /**
     * Tags the feature with this bundle's identifier rather than the key, so every feature put
     * here carries the same value. A repeated key replaces the earlier feature.
     */
    fun put(identifier: String, feature: Feature) {
        feature.addStringProperty(FeatureAttributeKey.IDENTIFIER, this.identifier)
        features.put(identifier, feature)
    }

    fun remove(identifier: String) {
        features.remove(identifier)
    }

    override fun getFeatureCollection(): FeatureCollection {
        return FeatureCollection.fromFeatures(features.values.toList())
    }

    override fun clear() {
        features.clear()
    }
}
