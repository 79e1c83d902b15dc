/*
 * Turns a JSON bbox array into a Mapbox BoundingBox, accepting a single position as well as four
 * corners; non-array input and empty arrays give an all-zero box instead of null.
 */
package at.torvaria.lisaapp.dao.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.mapbox.geojson.BoundingBox

import java.lang.reflect.Type

class LisaBoundingBoxDeserializer : JsonDeserializer<BoundingBox> {

    override fun deserialize(element: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BoundingBox? {
        if (element.isJsonArray) {
            val array = element.asJsonArray
            if (array.firstOrNull() != null) {
                val counter = array.count()
                // Two values are one point: [16.3, 48.2] gives west and east 16.3, south and north
                // 48.2. Otherwise indices 0 to 3 are read as west, south, east, north.
                if (counter == 2){
                    return BoundingBox.fromLngLats(array[0].asDouble, array[1].asDouble, array[0].asDouble, array[1].asDouble)
                }else {
                    return BoundingBox.fromLngLats(array[0].asDouble, array[1].asDouble, array[2].asDouble, array[3].asDouble)
                }
            }
        }
        return BoundingBox.fromLngLats(0.0, 0.0, 0.0, 0.0)
    }
}
