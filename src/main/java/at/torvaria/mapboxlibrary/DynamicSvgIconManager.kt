/*
 * Renders icon SVGs into bitmaps and caches them in one shared manager. initializeManager must run
 * first, because it fills the id-keyed SVG map and builds the render config; without them
 * getIconBitmap returns null. Each request builds a renderer, and that renderer's identifier keys
 * a map of bitmaps by "WxH" size, so one marker variant can hold several sizes. A cache miss
 * parses the combined SVG, draws it into a new ARGB_8888 bitmap and stores it.
 */
package at.torvaria.mapboxlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

class DynamicSvgIconManager(var context: Context) {


    companion object {
        /**
         * Holds the manager built with the first context given to getInstance; contexts passed
         * later are ignored.
         */
        private var instance: DynamicSvgIconManager? = null
        @Synchronized
        fun getInstance(context: Context): DynamicSvgIconManager {
            if (instance == null) {
                instance = DynamicSvgIconManager(context)
            }
            return instance!!
        }

        fun initializeManager(
            ctx: Context,
            svgIconCache: List<Icon>,
            config: SvgIconConfig
        ) {
            getInstance(ctx).init(svgIconCache, config)
        }
    }

    private var iconRender: IconRenderConfig? = null
    private val svgIconCache: MutableMap<String, Icon> = mutableMapOf()
    /**
     * The inner map keeps insertion order, so its first value is the first size rendered for that
     * identifier.
     */
    private val iconCache: HashMap<String, LinkedHashMap<String, Bitmap>> = hashMapOf()

    fun init(svgIconCache: List<Icon>, config: SvgIconConfig) {
        svgIconCache.forEach {
            this.svgIconCache["${it.id}"] = it
        }
        this.iconRender = IconRenderConfig.createBuilder(config)
    }

    @Throws(SVGParseException::class)
    fun getIconBitmap(
        iconId: Long, outWidth: Int = -1, outHeight: Int = -1,
        markerColor: String? = null, markerShape: String? = null
    ): Pair<String, Bitmap>? {

        val iconData = svgIconCache["$iconId"]
        if (iconData != null && iconRender != null) {
            val renderer = iconRender!!.createRenderer(iconData, markerColor, markerShape)
            val identifier = renderer.getIdentifiert()

            var resIcon: Bitmap? = null
            // try to get a cached base resource
            iconCache[identifier]?.let {
                val defIcon = it.values.firstOrNull()
                // When either side is -1, the first cached size is returned under the bare
                // identifier, with no size suffix.
                if (defIcon != null && (outWidth == -1 || outHeight == -1)) {
                    resIcon = defIcon
                    return Pair(identifier, resIcon!!)
                }
            }

            //try to get a cached icon
            val identifierScaled = "${outWidth}x${outHeight}"
            // The key keeps the requested sides, so a request for 64x48 finds "64x48". A -1
            // request only gets here when nothing is cached, and it is then stored as, for
            // example, "-1x48" even though the bitmap has the SVG's own width.
            iconCache[identifier]?.get(identifierScaled).let {
                resIcon = it
            }

            if (resIcon != null) {
                return Pair("$identifier-$identifierScaled", resIcon!!)
            }

            // icon was not found in the cache and has to be generated
            val svgData = renderer.getCombinedSvg()
            val svg = SVG.getFromString(svgData)
            // A side of -1 takes the size the marker's SVG gives itself.
            val width = if (outWidth == -1) svg.documentWidth.toInt() else outWidth
            val height = if (outHeight == -1) svg.documentHeight.toInt() else outHeight

            val resources = context.resources
            val res = Bitmap.createBitmap(
                resources.displayMetrics,
                width, height, Bitmap.Config.ARGB_8888
            )

            // Matching the document size to the bitmap makes the rendered picture fill it.
            svg.documentWidth = width.toFloat()
            svg.documentHeight = height.toFloat()
            svg.setRenderDPI(resources.displayMetrics.xdpi);

            val screenPic = svg.renderToPicture()
            resIcon = res
            screenPic.draw(Canvas(resIcon!!))

            if (iconCache.containsKey(identifier)) {
                iconCache[identifier]!![identifierScaled] = resIcon!!
            } else {
                val scaledIcons: LinkedHashMap<String, Bitmap> = linkedMapOf()
                scaledIcons[identifierScaled] = resIcon!!
                iconCache[identifier] = scaledIcons
            }

            // For a fresh render the key joins identifier and size, for example "id-64x48".
            return "$identifier-$identifierScaled" to resIcon!!
        }

        return null
    }

}
