/*
 * Contract a bundle meets so a dictionary can place its layers and source on a style, fill the
 * source with features and reset its data.
 */
package at.torvaria.lisaapp.view.map.util

import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

interface MapboxBundleableMaker {

    var identifier: String
    var styleLayer: ArrayList<Layer>
    var source: Source
    var priority: Int
    var atLayerIndex: Int?

    fun getFeatureCollection(): FeatureCollection

    fun clear()

}
