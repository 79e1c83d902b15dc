// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.style.layers), a native renderer that can't load
// on the JVM: layers keep their source, properties, visibility, filter and zoom range; nothing is drawn.
package com.mapbox.mapboxsdk.style.layers

import com.mapbox.mapboxsdk.style.expressions.Expression

class PropertyValue<T>(val name: String, val value: T)

abstract class Layer(val id: String, val sourceId: String) {
    private val properties = LinkedHashMap<String, PropertyValue<*>>()
    var filter: Expression? = null
        private set
    var minZoom = 0f
    var maxZoom = 24f

    @Suppress("UNCHECKED_CAST")
    val visibility: PropertyValue<String>
        get() = properties["visibility"] as? PropertyValue<String> ?: PropertyValue("visibility", "visible")

    fun setProperties(vararg values: PropertyValue<*>) {
        values.forEach { properties[it.name] = it }
    }

    fun setFilter(filter: Expression) {
        this.filter = filter
    }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
}

class FillLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
}

/**
 * The SDK's CircleLayer also has withProperties and withFilter, but this one has neither, so only
 * setProperties and setFilter reach it.
 */
class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId)

/**
 * The SDK's RasterLayer also offers withProperties, but here only setProperties is there.
 */
class RasterLayer(id: String, sourceId: String) : Layer(id, sourceId)

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
    fun withFilter(filter: Expression) = apply { setFilter(filter) }
}

/**
 * Values are taken as Any with no type check, whereas the SDK's factory methods take typed values
 * or an Expression.
 */
object PropertyFactory {
    @JvmStatic fun visibility(value: String) = PropertyValue("visibility", value)
    @JvmStatic fun lineWidth(value: Any) = PropertyValue("line-width", value)
    @JvmStatic fun lineCap(value: String) = PropertyValue("line-cap", value)
    @JvmStatic fun lineJoin(value: String) = PropertyValue("line-join", value)
    @JvmStatic fun lineOpacity(value: Any) = PropertyValue("line-opacity", value)
    @JvmStatic fun lineColor(value: Any) = PropertyValue("line-color", value)
    @JvmStatic fun fillColor(value: Any) = PropertyValue("fill-color", value)
    @JvmStatic fun fillOpacity(value: Any) = PropertyValue("fill-opacity", value)
    @JvmStatic fun circleColor(value: Any) = PropertyValue("circle-color", value)
    @JvmStatic fun circleRadius(value: Any) = PropertyValue("circle-radius", value)
    @JvmStatic fun iconImage(value: Any) = PropertyValue("icon-image", value)
    @JvmStatic fun iconOpacity(value: Any) = PropertyValue("icon-opacity", value)
    @JvmStatic fun iconSize(value: Any) = PropertyValue("icon-size", value)
    @JvmStatic fun iconAllowOverlap(value: Any) = PropertyValue("icon-allow-overlap", value)
    @JvmStatic fun iconAnchor(value: Any) = PropertyValue("icon-anchor", value)
    @JvmStatic fun iconOffset(value: Any) = PropertyValue("icon-offset", value)
    @JvmStatic fun textField(value: Any) = PropertyValue("text-field", value)
    @JvmStatic fun textSize(value: Any) = PropertyValue("text-size", value)
    @JvmStatic fun textColor(value: Any) = PropertyValue("text-color", value)
    @JvmStatic fun textIgnorePlacement(value: Any) = PropertyValue("text-ignore-placement", value)
    @JvmStatic fun textAllowOverlap(value: Any) = PropertyValue("text-allow-overlap", value)
}
