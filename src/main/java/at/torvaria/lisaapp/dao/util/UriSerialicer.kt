/*
 * Gson writer that stores a Uri as its string form, which UriDeserializer parses back.
 */
package at.torvaria.lisaapp.dao.util

import android.net.Uri

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 * toString keeps the full Uri text, so a write followed by a read gives back an equal string.
 */
class UriSerialicer : JsonSerializer<Uri> {
    override fun serialize(src: Uri, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.toString())
    }
}
