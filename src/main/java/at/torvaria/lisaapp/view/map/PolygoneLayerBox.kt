/*
 * Builds a two-item list over one source: a fill layer, then a line layer for outlines, each
 * styled per feature from its properties.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.Source

internal object PolygoneLayerBox :
    Function1<Source, ArrayList<Layer>> {
    override fun invoke(source: Source): ArrayList<Layer> {
        // If the caller adds the layers in list order, the fill goes in first and the outline is
        // drawn over it. Fill color comes from lisa-fill-color and fill opacity from
        // lisa-stroke-opacity, while the outline uses lisa-line-width, lisa-line-opersity and
        // lisa-line-color.
        return arrayListOf<Layer>(
            FillLayer("polygone-fill", source.id).withProperties(
                PropertyFactory.fillColor(Expression.toColor(Expression.get("lisa-fill-color"))),
                PropertyFactory.fillOpacity(Expression.toNumber(Expression.get("lisa-stroke-opacity")))
            ),
            LineLayer("polygone-line", source.id).withProperties(
                PropertyFactory.lineWidth(Expression.toNumber(Expression.get("lisa-line-width"))),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineOpacity(Expression.toNumber(Expression.get("lisa-line-opersity"))),
                PropertyFactory.lineColor(Expression.toColor(Expression.get("lisa-line-color")))
            ))
    }
}
