/*
 * Base for map bundles that carries the identifier, style layers, source, priority and optional
 * layer index given at construction; subclasses supply the feature collection and clearing.
 */
package at.torvaria.lisaapp.view.map.util

import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

abstract class MapboxBundle(
    override var identifier: String,
    override var styleLayer: ArrayList<Layer>,
    override var source: Source,
    override var priority: Int,
    override var atLayerIndex: Int?
) : MapboxBundleableMaker {

    private inline fun <reified S : Layer> getLayer(id: String): S? =
        styleLayer.find { it.id == id } as? S

    abstract override fun clear()

    abstract override fun getFeatureCollection(): FeatureCollection
}
