/*
 * Gives typed read and write access to the properties of a Mapbox GeoJSON Feature, keeping every
 * value in the wrapped feature rather than in fields of its own. Getters read the property on each
 * call and setters overwrite it, so changes show up in feature at once. The companion holds table
 * and column names.
 */
package at.torvaria.lisaapp.dao.model

import com.mapbox.geojson.Feature
import java.util.Date

class LisaFeature(val feature: Feature) {


    /**
     * Unlike the String properties, id and missionId read the number without checking that it is
     * present, so they expect the property to be set.
     */
    var id: Int
        get() = feature.getNumberProperty("id").toInt()
        set(value) = feature.addNumberProperty("id", value)

    var missionId: Int
        get() = feature.getNumberProperty("missionId").toInt()
        set(value) = feature.addNumberProperty("missionId", value)

    /**
     * A missing key and a JSON null both read back as null, and assigning null stores a JSON null.
     */
    var trackId: String?
        get() = if (feature.hasNonNullValueForProperty("trackId")) feature.getStringProperty("trackId") else null
        set(value) = feature.addStringProperty("trackId", value)

    var icon: String?
        get() = if (feature.hasNonNullValueForProperty("icon")) feature.getStringProperty("icon") else null
        set(value) = feature.addStringProperty("icon", value)

    var iconPath: String?
        get() = if (feature.hasNonNullValueForProperty("iconPath")) feature.getStringProperty("iconPath") else null
        set(value) = feature.addStringProperty("iconPath", value)

    var state: String?
        get() = if (feature.hasNonNullValueForProperty("state")) feature.getStringProperty("state") else null
        set(value) = feature.addStringProperty("state", value)

    /**
     * Kept as epoch milliseconds: a Date of 1000 ms stores 1000, and reading turns the number back
     * into a Date with toLong.
     */
    var creationDate: Date?
        get(){
            return if (feature.hasNonNullValueForProperty("creationDate")){
                val longValue = feature.getNumberProperty("creationDate").toLong()
                Date(longValue)
            } else null
        }
        set(value) {
            feature.addNumberProperty("creationDate", value?.time)
        }

    var description: String?
    get() = if (feature.hasNonNullValueForProperty("description")) feature.getStringProperty("description") else null
    set(value) = feature.addStringProperty("description", value)

    var name: String?
        get() = if (feature.hasNonNullValueForProperty("name")) feature.getStringProperty("name") else null
        set(value) = feature.addStringProperty("name", value)

    companion object {
        var TABLE: String = "lisa_feature"
            private set
        var COLUMN_ID: String = "id"
            private set
        var COLUMN_JSON: String = "json"
            private set
    }



}
