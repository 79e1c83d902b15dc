/*
 * Offers the same asset loaders as FileManager but with no shared instance, so each caller builds
 * its own around a Context. Text, HTML and JSON all go through readFile, which returns null on any
 * read failure instead of throwing.
 */
package at.torvaria.baselibrary.service

import android.content.Context
import android.content.res.AssetManager
import android.graphics.drawable.Drawable

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

@Deprecated("This class is obsolete, please use FileManager instead")
class FileService(var ctx: Context) {

    private var assetManager: AssetManager = ctx.assets

    /**
     * Unlike FileManager's version, a JsonSyntaxException from Gson is not caught and reaches the
     * caller; only a missing or unreadable file gives null.
     */
    @Throws(IOException::class)
    fun <T> readJsonFile(path: String, type: Class<T>, gson: Gson = Gson()): T? {
        val file = readFile("$path.json")
        if (file != null) {
            return gson.fromJson(file, type)
        } else {
            return null
        }
    }

    @Throws(IOException::class)
    fun loadHtmlFile(file: String): String? {
        return readFile("html/$file.html")
    }

    @Throws(IOException::class)
    fun getHtmlFileForLocale(name: String): String? {

        val locale = Locale.getDefault()
        // Falls back from html/<name>_<language>.html to the English variant and returns an empty
        // string when neither can be opened. Each probe stream is closed at once, and the chosen
        // file is then read again by readFile.
        var uri = "html/${name}_${locale.language}.html"
        try {
            val stream = ctx.assets.open(uri)
            try {
                stream.close()
            } catch(e: Exception) {
                //just do nothing here
            }
        } catch(e: Exception) {
            uri = "html/${name}_en.html"
            val stream = try {
                ctx.assets.open(uri)
            } catch(e: Exception) {
                return ""
            }

            try {
                stream.close()
            } catch(e: Exception) {
                //just do nothing here
            }
        }

        return readFile(uri)
    }

    fun loadImage(fileName: String): Drawable? {
        return try {
            ctx.assets.open(fileName).use { ims -> Drawable.createFromStream(ims, null) }
        } catch (ex: IOException) {
            null
        }

    }

    @Throws(IOException::class)
    fun readFile(path: String): String? {
        val assetManager = ctx.assets
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(assetManager.open(path)))
            val stringBuilder = StringBuilder()
            var line: String?
            line = reader.readLine()
            while (line != null) {
                // Line breaks are dropped while joining, so multi-line HTML or JSON arrives as a
                // single line.
                stringBuilder.append(line)
                line = reader.readLine()
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            return null
        } finally {
            reader?.close()
        }
    }

}
