/*
 * Geometry-type checks on a GeoJSON Feature. A feature whose geometry() is null fails all three.
 */
package at.torvaria.mapboxlibrary.extenstion

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon

fun Feature.isPoint() = geometry() is Point

fun Feature.isLineString() = geometry() is LineString

fun Feature.isPolygon() = geometry() is Polygon
