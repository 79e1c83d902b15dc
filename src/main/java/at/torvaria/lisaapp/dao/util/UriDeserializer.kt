/*
 * Gson reader for Uri values stored as strings; it mirrors UriSerialicer.
 */
package at.torvaria.lisaapp.dao.util

import android.net.Uri

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class UriDeserializer : JsonDeserializer<Uri> {
    /**
     * A JSON null gives null; any other element is read with asString and handed to Uri.parse.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Uri? {
        return if (json.isJsonNull) null else Uri.parse(json.asString)
    }
}
