/*
 * Downloads icon images through the Fresco pipeline and keeps the decoded bitmaps in memory, keyed
 * by icon name and then by a "WxH" size string. The static initializeIcons must run before
 * lookups: it blocks on each download and stores the bitmap under its native size. getIconBitmap
 * treats that first entry as the reference and caches any scaled copies it makes.
 */
package at.torvaria.lisaapp.view.util

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import at.torvaria.lisaapp.dao.model.LisaIcon

import com.crashlytics.android.Crashlytics
import com.facebook.datasource.DataSources
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.request.ImageRequest

class LisaIconManager {

    fun getIconBitmap(iconName: String?, outWidth: Int = -1, outHeight: Int = -1): Pair<String, Bitmap>? {
        // Returns null for a null name, a name never loaded, or an empty size map.
        if (iconName == null || !iconCache.containsKey(iconName) || iconCache[iconName]!!.values.none()) {
            return null
        }

        // LinkedHashMap keeps insertion order, so the first entry is the native-size bitmap added
        // at load time.
        val refBitmap = iconCache[iconName]!!.values.first()
        // scaling
        if (outWidth != -1 && outHeight != -1) {
            // For example, 48 and 32 give the key "48x32".
            val scaledKey = outWidth.toString() + "x" + outHeight.toString()
            if (iconCache[iconName]!!.containsKey(scaledKey)) {
                return Pair(iconName, iconCache[iconName]!![scaledKey]!!)
            } else {
                // Scales without filtering, and the copy is cached so later calls with the same
                // size reuse it.
                val scaledBitmap = Bitmap.createScaledBitmap(refBitmap, outWidth, outHeight, false)
                iconCache[iconName]!!.put(scaledKey, scaledBitmap)
                return Pair(iconName, scaledBitmap)
            }
        }

        return Pair(iconName, refBitmap)
    }

    var imagePipeline: ImagePipeline = Fresco.getImagePipeline()
    var iconCache = HashMap<String, LinkedHashMap<String, Bitmap>>()

    private fun initializeIcons(baseUrl: String, ctx: Context, paths: List<LisaIcon>) {
        paths.forEach { path ->
            if (!iconCache.containsKey(path.icon)) {
                val imageRequest = ImageRequest.fromUri(baseUrl + path.icon)
                val dataSource = imagePipeline.fetchDecodedImage(imageRequest, ctx)
                try {
                    // Blocks the calling thread until the fetch finishes.
                    val result = DataSources.waitForFinalResult(dataSource)
                    if (result != null && result.get() is CloseableBitmap) {
                        val bitmap = (result.get() as CloseableBitmap).underlyingBitmap
                        val scaledKey = bitmap.width.toString() + "x" + bitmap.height.toString()
                        if (iconCache.containsKey(path.icon)) {
                            iconCache[path.icon]!!.put(scaledKey, bitmap)
                        } else {
                            val bitmapHash = LinkedHashMap<String, Bitmap>()
                            bitmapHash.put(scaledKey, bitmap)
                            iconCache.put(path.icon, bitmapHash)
                        }
                    }
                } catch (t: Throwable) {
                    Crashlytics.logException(t)
                    Log.e(toString(), "dataSource to bitmap")
                } finally {
                    // Closes the data source on success and on failure.
                    dataSource.close()
                }
            }
        }
    }

    companion object {
        private var instance: LisaIconManager? = null

        @Synchronized
        fun getInstance(): LisaIconManager {
            if (instance == null) {
                instance = LisaIconManager()
            }

            return instance!!
        }

        fun initializeIcons(baseUrl: String, ctx: Context, paths: List<LisaIcon>) {
            getInstance().initializeIcons(baseUrl, ctx, paths)
        }
    }
}
