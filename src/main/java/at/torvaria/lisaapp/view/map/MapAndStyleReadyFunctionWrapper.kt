/*
 * Lets a lambda taking map and style act as an OnMapAndStyleReadyCallback by passing both
 * arguments straight to it.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

class MapAndStyleReadyFunctionWrapper(private val callback: Function2<MapboxMap, Style, Unit>) :
    OnMapAndStyleReadyCallback {
    override fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
        callback.invoke(mapboxMap, style)
    }
}
