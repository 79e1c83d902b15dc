/*
 * Selects which adapter set GsonFactory.create registers on the builder.
 */
package at.torvaria.lisaapp.dao.util

enum class GsonModel{
    GENERAL,
    GEOJSON_DESERIALIZE,
    GEOJSON_SERIALIZE,
}
