/*
 * Gson reader that turns a JSON number of epoch milliseconds into a Date. For example, 1500
 * becomes 1.5 s past the epoch.
 */
package at.torvaria.lisaapp.dao.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Date

/**
 * Dates travel as epoch milliseconds.
 */
class UnitxTimeDeserializer : JsonDeserializer<Date> {
    /**
     * A JSON null yields null. Anything asLong cannot read makes it throw.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        return if (json.isJsonNull) null else Date(json.asLong)
    }
}
