package at.torvaria.lisaapp.dao

import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.util.LisaOrganisationDeserializer
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LisaOrganisationDeserializerTest {

    private val gson = GsonBuilder().registerTypeAdapter(LisaOrganisation::class.java, LisaOrganisationDeserializer()).create()

    @Test
    fun readsStationsAndIconsGivenAsArrayOrAsString() {
        val asArray = gson.fromJson("""{"id":7,"name":"Rotes Kreuz","stations":[{"id":1,"name":"Wache"}],"icons":[{"id":"3","icon":"hut.svg"}]}""", LisaOrganisation::class.java)
        val asString = gson.fromJson("""{"id":7,"stations":[],"icons":"[{\"id\":\"3\",\"icon\":\"hut.svg\"}]"}""", LisaOrganisation::class.java)

        assertEquals("Rotes Kreuz", asArray.name)
        assertEquals("Wache", asArray.stations.single().name)
        assertEquals(asArray.icons, asString.icons)
        assertEquals(null, asString.prefix)
    }
}
