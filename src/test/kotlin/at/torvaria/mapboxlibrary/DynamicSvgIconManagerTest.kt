/*
 * Checks that DynamicSvgIconManager, once initialised with the single icon of id 3, turns it into
 * a marker bitmap: the name encodes the request, the size follows the asked width and height, and
 * the pixels show the icon inside the marker's colour. It also checks that an unknown id gives
 * null and that a call without a size gives the marker's default width.
 */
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
    fun anIconRendersWholeInTheMiddleOfItsMarkerAtTheAskedSize() {
        val mountain = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\"><path d=\"M1 23 L12 1 L23 23 Z\" fill=\"#FFEB3B\"/>" +
                "<path d=\"M9 7 L12 1 L15 7 Z\" fill=\"#FFFFFF\"/></svg>"
        DynamicSvgIconManager.initializeManager(RuntimeEnvironment.getApplication(), listOf(Icon(3, mountain)), SvgIconConfig())
        val manager = DynamicSvgIconManager.getInstance(RuntimeEnvironment.getApplication())

        val (name, bitmap) = manager.getIconBitmap(3, 120, 120, "#2E7D32", "circle")!!
        assertEquals("3-#2E7D32-circle-120x120", name)
        assertEquals(120, bitmap.width)
        assertEquals(120, bitmap.height)
        // The icon's 24 x 24 box is scaled into the middle 72 x 72 pixels: its white top, its yellow base, the
        // marker's colour beside and above it.
        assertEquals(Color.WHITE, bitmap.getPixel(60, 40))
        // Each icon unit is 72 / 24 = 3 pixels and the box starts at (120 − 72) / 2 = 24. So (60,
        // 87) is icon point (12, 21), inside the yellow base, and (60, 40) is (12, 5.3), inside
        // the white peak.
        assertEquals(Color.parseColor("#FFEB3B"), bitmap.getPixel(60, 87))
        assertEquals(Color.parseColor("#2E7D32"), bitmap.getPixel(30, 30))
        assertEquals(Color.parseColor("#2E7D32"), bitmap.getPixel(60, 12))
        // Id 4 was never handed to initializeManager.
        assertNull(manager.getIconBitmap(4, 64, 48))
        // Without a size, the marker's own 100 x 100.
        assertEquals(100, manager.getIconBitmap(3, markerColor = "#1565C0")!!.second.width)
    }
}
