package at.torvaria.mapboxlibrary

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

/**
 * Combines an icon's SVG with a marker of a colour and shape ("circle" or "square") into one SVG document.
 */
class IconRenderConfig private constructor(private val config: SvgIconConfig) {

    fun createRenderer(icon: Icon, markerColor: String?, markerShape: String?) =
        Renderer(icon, markerColor ?: config.defaultMarkerColor, markerShape ?: config.defaultMarkerShape)

    class Renderer(private val icon: Icon, private val markerColor: String, private val markerShape: String) {

        fun getIdentifiert() = "${icon.id}-$markerColor-$markerShape"

        /** The marker fills the 100 x 100 box; the icon sits in its middle at 60 %. */
        fun getCombinedSvg(): String {
            val marker = if (markerShape == "square") "<rect width=\"100\" height=\"100\" fill=\"$markerColor\"/>"
                         else "<circle cx=\"50\" cy=\"50\" r=\"50\" fill=\"$markerColor\"/>"
            val iconSvg = icon.svg.replace(Regex("<\\?xml[^>]*\\?>"), "")
            // The icon's own root becomes the box, so its whole viewBox is scaled into it.
            val root = Regex("<svg\\b[^>]*>").find(iconSvg)!!
            val attributes = root.value.removePrefix("<svg").removeSuffix(">").replace(Regex("\\s(x|y|width|height)=(\"[^\"]*\"|'[^']*')"), "")
            return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">" + marker +
                    "<svg x=\"20\" y=\"20\" width=\"60\" height=\"60\"" + attributes + ">" + iconSvg.substring(root.range.last + 1) + "</svg>"
        }
    }

    companion object {
        fun createBuilder(config: SvgIconConfig) = IconRenderConfig(config)
    }
}
