/*
 * Null-returning readers for Gson elements. Any element that is not a primitive, such as an
 * object, an array or JsonNull, gives null, and a primitive that Gson fails to convert is caught
 * and also gives null.
 */
package at.torvaria.baselibrary.extenstion

import com.google.gson.JsonElement

fun JsonElement.getAsStringOrNull(): String? {

    if(isJsonPrimitive) {
        return try {
            getAsString();
        } catch (e: Exception) {
            null
        }
    }
    return null;
}

fun JsonElement.getAsBooleanOrNull(): Boolean? {
    if(isJsonPrimitive) {
        return try {
            getAsBoolean();
        } catch (e: Exception) {
            null
        }
    }
    return null;
}

private fun JsonElement.setAsBooleanOrNull(value: Boolean?) {

}

private fun JsonElement.setAsStringOrNull(value: String?) {

}
