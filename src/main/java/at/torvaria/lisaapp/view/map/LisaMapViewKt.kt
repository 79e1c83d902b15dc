/*
 * Rewrites a GeoJSON feature in place so it carries the "lisa-" styling properties, and returns
 * the same instance. Each source property falls back to a fixed default when it is missing. Points
 * only get an opacity and a selection flag. Line strings get width and color, and polygons also
 * get fill color and stroke opacity. Any other geometry passes through untouched.
 */
@file:JvmName("LisaMapViewKt")

package at.torvaria.lisaapp.view.map

import at.torvaria.mapboxlibrary.extenstion.isLineString
import at.torvaria.mapboxlibrary.extenstion.isPoint
import at.torvaria.mapboxlibrary.extenstion.isPolygon

import com.mapbox.geojson.Feature

fun Feature.getAsSuitableLisaFeature() : Feature = when {
    isPoint() -> {
        //Default Marker
        addNumberProperty("lisa-icon-opersity", 1.0f)
        // Every handled branch resets "selected" to false, so converting an already selected
        // feature clears its selection.
        addBooleanProperty("selected", false)
        this
    }
    isLineString() -> {
        // A missing or JSON-null "width" falls back to 5.0, so a line with no width gets
        // lisa-line-width 5.0.
        addNumberProperty("lisa-line-width",
            if (hasNonNullValueForProperty("width")) getNumberProperty("width") else 5.0f
        )
        addStringProperty("lisa-line-color",
            if (hasNonNullValueForProperty("color")) getStringProperty("color") else "#000000"
        )
        addNumberProperty("lisa-line-opersity", 1.0f)
        addBooleanProperty("selected", false)
        this
    }
    isPolygon() -> {
        // The fill color is read from the lowercase key "fillcolor", while stroke opacity below
        // uses camel case "strokeOpacity".
        addStringProperty("lisa-fill-color",
            if (hasNonNullValueForProperty("fillcolor")) getStringProperty("fillcolor") else "#000000"
        )
        addNumberProperty("lisa-stroke-opacity",
            if (hasNonNullValueForProperty("strokeOpacity")) getNumberProperty("strokeOpacity") else 1.0f
        )
        addStringProperty("lisa-line-color",
            if (hasNonNullValueForProperty("color")) getStringProperty("color") else "#000000"
        )
        addNumberProperty("lisa-line-width",
            if (hasNonNullValueForProperty("width")) getNumberProperty("width") else 5.0f
        )
        addNumberProperty("lisa-line-opersity", 1.0f)
        addBooleanProperty("selected", false)
        this
    }
    else -> {
        // A geometry rejected by all three checks gains no lisa- properties at all.
        this
    }
}
