/*
 * Builds a new Gson configured for one of three jobs chosen by GsonModel: general app models,
 * reading GeoJSON, or writing GeoJSON. Each call starts from an empty GsonBuilder, so the three
 * configurations share no adapters and nothing is cached between calls.
 */
package at.torvaria.lisaapp.dao.util

import android.net.Uri

import at.torvaria.lisaapp.dao.model.LisaOrganisation

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mapbox.geojson.BoundingBox
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.Point
import com.mapbox.geojson.gson.BoundingBoxSerializer
import com.mapbox.geojson.gson.GeoJsonAdapterFactory
import com.mapbox.geojson.gson.GeometryDeserializer
import com.mapbox.geojson.gson.PointDeserializer
import com.mapbox.geojson.gson.PointSerializer

import java.util.Date

object GsonFactory {

    fun create(model: GsonModel): Gson {
        val builder = GsonBuilder()

        when (model) {
            GsonModel.GENERAL -> {
                builder.registerTypeAdapter(LisaOrganisation::class.java , LisaOrganisationDeserializer())
                // Date and Uri each get a deserializer and a serializer registered as separate
                // adapters, so reading and writing these types are done by different classes.
                builder.registerTypeAdapter(Date::class.java , UnitxTimeDeserializer())
                builder.registerTypeAdapter(Date::class.java , UnitxTimeSerialice())
                builder.registerTypeAdapter(Uri::class.java , UriDeserializer())
                builder.registerTypeAdapter(Uri::class.java , UriSerialicer())
            }

            GsonModel.GEOJSON_DESERIALIZE -> {
                builder.registerTypeAdapterFactory(GeoJsonAdapterFactory.create())
                builder.registerTypeAdapter(Point::class.java, PointDeserializer())
                builder.registerTypeAdapter(Geometry::class.java, GeometryDeserializer())
                // BoundingBox is read by LisaBoundingBoxDeserializer rather than a library
                // deserializer, which covers short or missing bbox arrays.
                builder.registerTypeAdapter(BoundingBox::class.java, LisaBoundingBoxDeserializer())
            }
            GsonModel.GEOJSON_SERIALIZE -> {
                builder.registerTypeAdapter(Point::class.java, PointSerializer())
                builder.registerTypeAdapter(BoundingBox::class.java, BoundingBoxSerializer())
            }
        }

        return builder.create()
    }
}
