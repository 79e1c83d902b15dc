/*
 * Reads text, HTML, JSON and images from the app's bundled assets through the Context's
 * AssetManager, mostly returning null rather than throwing. The text loaders all go through
 * readFile, and the companion keeps one shared instance that initialize must create before
 * singleton() is used.
 */
package at.torvaria.baselibrary.service

import android.content.Context
import android.graphics.drawable.Drawable

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

class FileManager(var ctx: Context) {


    /**
     * Appends .json and parses the asset as T; a missing file and malformed JSON both give null,
     * so callers cannot tell them apart.
     */
    private inline fun <reified T> readJsonFile(path: String, gson: Gson = Gson()): T? {
        val file = readFile("$path.json")
        if (file != null) {
            return try {
                gson.fromJson(file, T::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        } else {
            return null
        }
    }

    fun loadHtmlFile(file: String): String? {
        return readFile("html/$file.html")
    }

    fun getHtmlFileForLocale(name: String): String? {

        val locale = Locale.getDefault()
        // For example, name "help" under a German default locale opens html/help_de.html; if that
        // fails it tries html/help_en.html, and if that fails too it returns an empty string, not
        // null.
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

    fun readFile(path: String): String? {
        val assetManager = ctx.assets
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(assetManager.open(path)))
            val stringBuilder = StringBuilder()
            var line: String?
            line = reader.readLine()
            // Lines are appended without their line breaks, so an asset holding "a" and "b" on two
            // lines comes back as "ab".
            while (line != null) {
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

    companion object  {
        var singleton : FileManager? = null

        fun singleton() : FileManager {
            // Throws until initialize has stored an instance; a later initialize call replaces it.
            if(singleton != null) return singleton!!
            else throw IllegalStateException("Must Initialize Fabric before using singleton()")
        }

        fun initialize(context: Context) {
            singleton = FileManager(context)
        }
    }

}
