/*
 * Builds, for a given source, a one-item list holding a raster layer that draws it, shown only
 * between the min and max zoom of the MapLayerConfig passed in.
 */
package at.torvaria.lisaapp.view.map

import at.torvaria.mapboxlibrary.model.MapLayerConfig
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.Source

internal class CustomNomenklaturRasterLayer(private val nomenklaturLayerConfig: MapLayerConfig) :
    Function1<Source, ArrayList<Layer>> {
    override fun invoke(source: Source): ArrayList<Layer> {
        // Each call returns a fresh list and a fresh layer, always with this same fixed id.
        return arrayListOf<Layer>(
            RasterLayer("style-nomenklatur", source.id).apply {
                minZoom = nomenklaturLayerConfig.minZoom
                maxZoom = nomenklaturLayerConfig.maxZoom
            }
        )
    }
}
