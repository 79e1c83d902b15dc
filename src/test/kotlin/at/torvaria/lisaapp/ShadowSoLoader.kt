package at.torvaria.lisaapp

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Fresco.initialize() calls SoLoader.init(), which reads applicationInfo.nativeLibraryDir: null under Robolectric.
 * There are no native libraries on the JVM: init does nothing. Registered in robolectric.properties.
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic
        @Implementation
        fun init(context: Context, flags: Int) {
        }
    }
}
