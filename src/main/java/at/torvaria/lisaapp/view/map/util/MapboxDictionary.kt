/*
 * Keeps bundles keyed by identifier in insertion order and mirrors them onto a Mapbox Style. set
 * and insertAt first drop any bundle under the same key, then add the new bundle's layers and
 * source to the style, while remove and removeAllBundle take them off again. sort reorders the
 * entries by priority and rebuilds the style in that order. update pushes a bundle's current
 * feature collection into its GeoJSON source, so new bundle data reaches the map only when update
 * is called.
 */
package at.torvaria.lisaapp.view.map.util

import androidx.annotation.IntRange

import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

class MapboxDictionary<T : MapboxBundle>(private val baseStyle: Style) {

    var mapboxBundleList = LinkedHashMap<String, T>()

    /**
     * Takes every bundle's layers and source off the style but keeps the entries in the map, which
     * lets sort add them back.
     */
    fun removeAllBundle() {
        mapboxBundleList.forEach { (_, mapboxBundle) ->
            mapboxBundle.styleLayer.forEach { styleLayer ->
                baseStyle.removeLayer(styleLayer)
            }
            baseStyle.removeSource(mapboxBundle.source)
        }
    }

    private fun removeAllSource() {
        mapboxBundleList.forEach { (_, mapboxBundle) ->
            baseStyle.removeSource(mapboxBundle.source)
        }
    }

    private fun removeAllStyle() {
        mapboxBundleList.forEach { (_, mapboxBundle) ->
            mapboxBundle.styleLayer.forEach { styleLayer ->
                baseStyle.removeLayer(styleLayer)
            }
        }
    }

    private inline fun <reified S : T> get(): S? = mapboxBundleList.values.find { it is S } as? S
    private inline fun <reified S : T> get(key: String): S? = mapboxBundleList[key] as? S


    /**
     * Returns null and leaves the style untouched when no bundle has this identifier.
     */
    fun remove(identifier: String): T? {
        return mapboxBundleList.remove(identifier)?.also { mapboxBundle ->
            mapboxBundle.styleLayer.forEach { styleLayer ->
                baseStyle.removeLayer(styleLayer)
            }
            baseStyle.removeSource(mapboxBundle.source)
        }
    }

    operator fun set(key: String, value: T) {
        // Removing first keeps the replaced bundle's old layers and source from staying on the
        // style.
        remove(key)
        mapboxBundleList[key] = value
        value.styleLayer.forEach { styleLayer ->
            baseStyle.addLayer(styleLayer)
        }
        baseStyle.addSource(value.source)
    }


    /**
     * Example: bundles with priorities 1000, 10 and 500 are re-added in the order 10, 500, 1000. A
     * bundle with atLayerIndex places each of its layers at that index, and the other bundles'
     * layers are appended with addLayer.
     */
    fun sort() {
        mapboxBundleList.sortedWith(Comparator { o1, o2 ->
            when {
                o1.value.priority == o2.value.priority -> 0
                o1.value.priority < o2.value.priority -> -1
                else -> 1
            }
        })
        removeAllBundle()

        mapboxBundleList.forEach { (_, bundle) ->
            bundle.styleLayer.forEach { styleLayer ->
                bundle.atLayerIndex?.also { index ->
                    baseStyle.addLayerAt(styleLayer, index)
                } ?: run {
                    baseStyle.addLayer(styleLayer)
                }
            }
            baseStyle.addSource(bundle.source)
        }
    }

    fun insertAt(
        identifier: String,
        value: T,
        @IntRange(from = 0) index: Int
    ) {
        // Every layer of the bundle goes to the same style index, while the map entry itself is
        // placed last in iteration order.
        remove(identifier)
        mapboxBundleList[identifier] = value

        value.styleLayer.forEach { layer ->
            baseStyle.addLayerAt(layer, index)
        }
        baseStyle.addSource(value.source)
    }

    /**
     * Only GeoJsonSource sources are refreshed; an unknown identifier or any other source type
     * leaves the map unchanged.
     */
    fun update(identifier: String) {
        mapboxBundleList[identifier]?.also { bundle ->

            (bundle.source as? GeoJsonSource)?.apply {
                setGeoJson(bundle.getFeatureCollection())
            }
        }
    }
}
