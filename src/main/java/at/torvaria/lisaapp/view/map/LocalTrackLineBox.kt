/*
 * Builds a one-item list with a line layer, id localTrack-line, that draws the given source with
 * round caps and joins and a look set per feature.
 */
package at.torvaria.lisaapp.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.Source

internal object LocalTrackLineBox :
    Function1<Source, ArrayList<Layer>> {
    override fun invoke(source: Source): ArrayList<Layer> {
        // Each feature's lisa-line-width and lisa-line-opersity are converted to numbers for width
        // and opacity, and its lisa-line-color is converted to a color.
        return arrayListOf<Layer>(
            LineLayer("localTrack-line", source.id).withProperties(
                PropertyFactory.lineWidth(Expression.toNumber(Expression.get("lisa-line-width"))),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineOpacity(Expression.toNumber(Expression.get("lisa-line-opersity"))),
                PropertyFactory.lineColor(Expression.toColor(Expression.get("lisa-line-color")))
            ))
    }
}
