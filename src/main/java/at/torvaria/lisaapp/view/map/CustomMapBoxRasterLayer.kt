/*
 * Builds, for a given source, a one-item list holding a raster layer that draws it, limited to the
 * zoom range from the MapLayerConfig passed in.
 */
package at.torvaria.lisaapp.view.map

import at.torvaria.mapboxlibrary.model.MapLayerConfig
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.Source

internal class CustomMapBoxRasterLayer(private val mapLayerConfig: MapLayerConfig) :
    Function1<Source, ArrayList<Layer>> {
    override fun invoke(source: Source): ArrayList<Layer> {
        // Every call makes a new layer, but always with the same fixed id.
        return arrayListOf<Layer>(
            RasterLayer("style-custom-map", source.id).apply {
                minZoom = mapLayerConfig.minZoom
                maxZoom = mapLayerConfig.maxZoom
            }
        )
    }
}
