/*
 * Callback interface that hands over a map together with its loaded style.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

interface OnMapAndStyleReadyCallback {
    fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style)
}
