package at.torvaria.mapboxlibrary

import android.graphics.Color
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DynamicSvgIconManagerTest {

    @Test
    fun anIconRendersOnItsMarkerAtTheAskedSize() {
        val hut = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 10 10\"><rect width=\"10\" height=\"10\" fill=\"#FFFFFF\"/></svg>"
        DynamicSvgIconManager.initializeManager(RuntimeEnvironment.getApplication(), listOf(Icon(3, hut)), SvgIconConfig())
        val manager = DynamicSvgIconManager.getInstance(RuntimeEnvironment.getApplication())

        val (name, bitmap) = manager.getIconBitmap(3, 64, 48, "#1565C0", "square")!!
        assertEquals("3-#1565C0-square-64x48", name)
        assertEquals(64, bitmap.width)
        assertEquals(48, bitmap.height)
        assertEquals(Color.parseColor("#1565C0"), bitmap.getPixel(32, 2))
        assertEquals(Color.WHITE, bitmap.getPixel(32, 24))
        assertNull(manager.getIconBitmap(4, 64, 48))
    }
}
