/*
 * Builds a one-item list with a symbol layer that draws the given source's features as icons
 * chosen per feature.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.Source

internal object WaypointSymbolBox : Function1<Source, ArrayList<Layer>> {

    override fun invoke(source: Source): ArrayList<Layer> {

        return arrayListOf<Layer>(SymbolLayer("waypoint-symbol", source.id).apply {
            // Each icon is the image named by lisa-icon-image, anchored at its bottom, moved up by
            // 8 (scaled by icon size) and drawn even where icons overlap; its size is mag divided
            // by 1, so a mag of 2 gives size 2.
            setProperties(
                PropertyFactory.iconImage(Expression.get("lisa-icon-image")),
                PropertyFactory.iconOpacity(Expression.toNumber(Expression.get("lisa-icon-opersity"))),
                PropertyFactory.iconAnchor("bottom"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconOffset(arrayOf(0f, -8f)),
                PropertyFactory.iconSize(
                    Expression.division(
                        Expression.get("mag"), Expression.literal(1f)
                    )
                )
            )
        })
    }
}
