// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.style.sources), a native renderer that can't
// load on the JVM: a GeoJSON source keeps the features last set, a raster source its tile set.
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection

abstract class Source(val id: String)

class GeoJsonOptions {
    var cluster = false
        private set
    var clusterMaxZoom = 0
        private set
    var clusterRadius = 0
        private set

    fun withCluster(cluster: Boolean) = apply { this.cluster = cluster }
    fun withClusterMaxZoom(clusterMaxZoom: Int) = apply { this.clusterMaxZoom = clusterMaxZoom }
    fun withClusterRadius(clusterRadius: Int) = apply { this.clusterRadius = clusterRadius }
}

class GeoJsonSource @JvmOverloads constructor(id: String, features: FeatureCollection? = null, val options: GeoJsonOptions? = null) : Source(id) {
    var features: List<Feature> = features?.features() ?: emptyList()
        private set

    fun setGeoJson(collection: FeatureCollection) {
        features = collection.features() ?: emptyList()
    }
}

class TileSet(val tilejson: String, vararg val tiles: String) {
    var scheme: String? = null
}

class RasterSource(id: String, val tileSet: TileSet, val tileSize: Int) : Source(id)
