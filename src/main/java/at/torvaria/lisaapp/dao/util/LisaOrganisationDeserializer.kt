/*
 * Builds a LisaOrganisation from a JSON object by hand, so that missing or null optional fields
 * become null and icons may come either as an array or as a string holding an array. Stations and
 * array icons are passed back to the Gson context, so adapters registered on the calling Gson
 * apply to them.
 */
package at.torvaria.lisaapp.dao.util

import at.torvaria.lisaapp.dao.model.LisaIcon
import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.LisaStation

import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.get
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LisaOrganisationDeserializer : JsonDeserializer<LisaOrganisation> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context : JsonDeserializationContext): LisaOrganisation? {

        val jsonObject = json.asJsonObject

        var id  = json["id"].asLong
        // name, description, prefix and iconPath follow one rule: an absent key and a JSON null
        // both give null, and any other value is read as a string.
        var name : String? =  if (jsonObject.has("name") && !json["name"].isJsonNull)  json["name"].asString else null
        var description : String? = if(jsonObject.has("description") && !json["description"].isJsonNull) json["description"].asString else null
        var prefix : String? = if (jsonObject.has("prefix") && !json["prefix"].isJsonNull) json["prefix"].asString else null
        // id and stations have no presence or null check; stations must be an array and id a
        // number.
        var stations = json["stations"].asJsonArray.map { context.deserialize<LisaStation>(it, LisaStation::class.java) }
        var iconPath : String? =  if (jsonObject.has("iconPath") && !json["iconPath"].isJsonNull) json["iconPath"].asString else null



        var icons : List<LisaIcon> = listOf()
        // A JSON null keeps the empty list; an array is deserialized one element at a time through
        // the context.
        if(! json["icons"].isJsonNull && json["icons"].isJsonArray){
            icons = json["icons"].asJsonArray.map { context.deserialize<LisaIcon>(it , LisaIcon::class.java) }
        }else if( json["icons"].isJsonNull == false ){
            // icons may also arrive as a JSON string holding the array
            val gson = GsonBuilder().create()
            // This fresh Gson has none of the GsonFactory adapters, unlike the array branch, which
            // goes through the context.
            icons = gson.fromJson(json["icons"].asString)
        }

        return LisaOrganisation(id,name,description,prefix,stations,iconPath,icons)
    }
}
