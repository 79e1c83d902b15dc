/*
 * Wraps another OnMapAndStyleReadyCallback and passes each map-and-style-ready call on to it with
 * its arguments unchanged.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

class MapAndStyleReadyWrapper(private val callback: OnMapAndStyleReadyCallback) : OnMapAndStyleReadyCallback {
    override fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
        callback.onMapAndStyleReady(mapboxMap, style)
    }
}
