package at.torvaria.mapboxlibrary.model

/**
 * A raster tile layer from assets/maplayer_config.json. Entries sharing a name form one map layer: the map first,
 * then its labels (nomenklatur), if any.
 */
data class MapLayerConfig(
    val name: String,
    val baseUrl: String,
    val layer: String,
    val format: String = "png",
    val scheme: String? = null,
    val minZoom: Float = 0f,
    val maxZoom: Float = 22f
) {
    fun buildTileUrl() = "$baseUrl$layer/{z}/{x}/{y}.$format"
}

/** The layers of the named map layer in file order, or null if there are none. */
fun List<MapLayerConfig>.getLayers(name: String): List<MapLayerConfig>? = filter { it.name == name }.takeIf { it.isNotEmpty() }
