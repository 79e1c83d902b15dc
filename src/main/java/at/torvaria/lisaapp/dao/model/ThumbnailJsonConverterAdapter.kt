/*
 * Lets Gson read and write BitmapDrawable values as JSON strings. Reading picks a decoder by the
 * string's prefix: SVG markup is rendered to a Picture and copied onto a bitmap by
 * pictureDrawable2Bitmap, while PNG data URIs and bare base64 are decoded straight to bitmaps.
 * Writing emits bare base64 JPEG with no prefix, so a written value is read back through the last
 * branch.
 */
package at.torvaria.lisaapp.dao.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import com.caverock.androidsvg.SVG
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type

/**
 * <b>File:</b> at.torvaria.lisaapp.dao.model.ThumbnailJsonConverterAdapter<br>
 */
class ThumbnailJsonConverterAdapter : JsonDeserializer<BitmapDrawable>, JsonSerializer<BitmapDrawable> {


    /**
     * Creates a bitmap from the thumbnail string, which is either an SVG, a base64 PNG data URI or plain base64
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext): BitmapDrawable {
        val data = json.asString
        // Prefixes match case-sensitively; any other string is decoded as bare base64.
        return if(data.startsWith("data:image/svg+xml,")) {
            // Everything after the comma goes to the parser as raw SVG text.
            val svg = SVG.getFromString(data.removePrefix("data:image/svg+xml,"))
            val picture = svg.renderToPicture()
            BitmapDrawable(pictureDrawable2Bitmap(picture))
        } else if(data.startsWith("data:image/png;base64,")) {
            val decodedByte = Base64.decode(data.removePrefix("data:image/png;base64,"), Base64.DEFAULT)
            BitmapDrawable(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size))
        } else {
            val decodedByte = Base64.decode(data, Base64.DEFAULT)
            BitmapDrawable(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size))
        }
    }

    /**
     * Serializes the drawable as a base64-encoded JPEG string
     */
    override fun serialize(src: BitmapDrawable, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
        val stream = ByteArrayOutputStream()
        // JPEG has no alpha channel, so transparent pixels are not kept.
        src.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val bytes = stream.toByteArray()
        // DEFAULT wraps the output into lines, so the string contains newlines.
        val encodedString = Base64.encodeToString(bytes, Base64.DEFAULT)
        return JsonPrimitive(encodedString)
    }

    private fun pictureDrawable2Bitmap(picture: Picture): Bitmap {
        // A bitmap cannot be created with a zero dimension, so a 0 by 0 picture yields a 1 by 1
        // bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(picture.width, 1), maxOf(picture.height, 1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawPicture(picture)
        return bitmap
    }
}
