/*
 * Wraps Gson context deserialization so a JsonParseException yields null instead of propagating,
 * while other exceptions still reach the caller.
 */
package at.torvaria.baselibrary.extenstion

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

fun <T> JsonDeserializationContext.deserializeOrNull(json: JsonElement?, typeOfT: Type?) : T? {
    return try {
        this.deserialize<T>(json, typeOfT);
    } catch (ex : JsonParseException) {
        return null;
    }
}
