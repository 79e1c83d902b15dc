/*
 * Gson writer that stores a Date as its epoch milliseconds. It is the counterpart of
 * UnitxTimeDeserializer.
 */
package at.torvaria.lisaapp.dao.util

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.util.Date

/**
 * Dates travel as epoch milliseconds.
 */
class UnitxTimeSerialice : JsonSerializer<Date> {
    /**
     * Writes Date.time as a plain JSON number, with no time zone or format string.
     */
    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.time)
    }
}
