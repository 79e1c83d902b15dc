// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.maps), a native renderer that can't load on
// the JVM: a style keeps its layers in drawing order, its sources and its images. The style URL's base map is not
// fetched; the style holds the one base layer the app expects, "emptyPlaceholder".
package com.mapbox.mapboxsdk.maps

import android.graphics.Bitmap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.Source

class Style internal constructor(val uri: String) {

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    private val layerList = mutableListOf<Layer>(RasterLayer("emptyPlaceholder", "composite"))
    private val sourceList = mutableListOf<Source>()
    private val images = HashMap<String, Bitmap>()

    val layers: List<Layer> get() = layerList.toList()
    val sources: List<Source> get() = sourceList.toList()

    fun addLayer(layer: Layer) {
        layerList.add(layer)
    }

    fun addLayerAt(layer: Layer, index: Int) {
        layerList.add(index.coerceIn(0, layerList.size), layer)
    }

    fun removeLayer(layer: Layer) = layerList.remove(layer)

    fun addSource(source: Source) {
        sourceList.add(source)
    }

    fun removeSource(source: Source) = sourceList.remove(source)

    fun addImage(name: String, image: Bitmap) {
        images[name] = image
    }

    fun getImage(id: String): Bitmap? = images[id]
}
