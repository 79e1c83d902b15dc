package at.torvaria.lisaapp.viewcontroller

import android.widget.TextView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.logIn
import at.torvaria.lisaapp.view.map.LisaMapView
import at.torvaria.lisaapp.viewcontroller.map.MainActivity
import at.torvaria.lisaapp.waitFor
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Before
    fun startServer() {
        LisaServer.start()
    }

    private fun MainActivity.source(id: String): GeoJsonSource? {
        var source: GeoJsonSource? = null
        findViewById<LisaMapView>(R.id.mapView).getMapAndStyleAsync { _, style -> source = style.sources.find { it.id == id } as? GeoJsonSource }
        return source
    }

    @Test
    fun showsTheMemberAndTheSignedInMissionsFeatures() {
        logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        waitFor { activity.findViewById<TextView>(R.id.header_userFullName)?.text?.toString() == "Anna Berger" }
        waitFor { activity.source("polygone")?.features?.size == 1 }
        assertEquals(1, activity.source("polyline")?.features?.size)
    }
}
