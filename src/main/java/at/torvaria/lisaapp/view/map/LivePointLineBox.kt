/*
 * Builds a one-item list with a line layer over the given source, with round caps and joins,
 * styled per feature from its properties.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.Source

internal object LivePointLineBox :
    Function1<Source, ArrayList<Layer>> {
    override fun invoke(source: Source): ArrayList<Layer> {
        // Width comes from each feature's lisa-line-width and opacity from lisa-line-opersity,
        // both converted to numbers, and color from lisa-line-color converted to a color.
        return arrayListOf<Layer>(
            LineLayer("livePoint-line", source.id).withProperties(
                PropertyFactory.lineWidth(Expression.toNumber(Expression.get("lisa-line-width"))),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineOpacity(Expression.toNumber(Expression.get("lisa-line-opersity"))),
                PropertyFactory.lineColor(Expression.toColor(Expression.get("lisa-line-color")))
            ))
    }
}
