/*
 * Round-trips each DAO of the app under Robolectric: every test writes data, reads it back through
 * the DAO's finders and checks what deleting leaves. The DAOs share one LisaDatabaseHelper on
 * "test.db" and one general Gson. The feature DAO is the exception: it takes separate GeoJSON
 * Gsons for reading and writing. The JWT and login DAO writes to the default SharedPreferences
 * instead of the database.
 */
package at.torvaria.lisaapp.dao

import android.net.Uri
import androidx.preference.PreferenceManager
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.UserDetails
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.mapbox.geojson.Feature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DaoTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test builds its own helper on the same
     * file name.
     */
    private val database = LisaDatabaseHelper(context, "test.db")
    private val gson = GsonFactory.create(GsonModel.GENERAL)

    @Test
    fun configurationDaoKeepsOrganisationsUntilDeleted() {
        val dao = ConfigurationDao(database, gson)
        dao.saveOrganisations(listOf(LisaOrganisation(7, "Rotes Kreuz")))

        assertEquals("Rotes Kreuz", dao.loadOrganisations().data!!.single().name)
        dao.deleteConfiguration(ConfigurationDao.CacheInfoKey.ORGANISATIONS)
        // After the ORGANISATIONS key is deleted, loading reports through its dataStatus that
        // there is no local cache.
        assertEquals(DataStatus.LOCAL_CACHE_NOT_AVAILABLE, dao.loadOrganisations().dataStatus)
    }

    @Test
    fun confSharedPreferenceDaoKeepsJwtAndLogin() {
        val dao = ConfSharedPreferenceDao(PreferenceManager.getDefaultSharedPreferences(context), gson)
        dao.saveJWT(LisaJWT("token", UserDetails("Anna Berger")))
        dao.saveUsernameAndPassword("anna", "geheim")

        assertEquals("token", dao.getJWT().data!!.jwt)
        dao.deleteUsernameAndPassword()
        // Deleting the login clears both fields, so the pair comes back as two nulls.
        assertEquals(Pair(null, null), dao.getUsernameAndPassword())
    }

    @Test
    fun cacheInfoDaoKeepsFetchTime() {
        val dao = CacheInfoDao(database, gson)
        dao.saveCacheInfo("k")

        // The stored date is the time of the save, checked here to lie within five seconds of now.
        assertTrue(Date().time - dao.getCacheInfo("k").localCacheDate!!.time < 5000)
        dao.deleteChacheInfo("k")
        // A deleted key still yields a cache info, only without a date.
        assertNull(dao.getCacheInfo("k").localCacheDate)
    }

    @Test
    fun lisaFeatureDaoReplacesTheFeaturesOfAKey() {
        val dao = LisaFeatureDao(database, GsonFactory.create(GsonModel.GEOJSON_DESERIALIZE), GsonFactory.create(GsonModel.GEOJSON_SERIALIZE))
        fun feature(id: Int) = LisaFeature(Feature.fromJson("""{"type":"Feature","geometry":{"type":"Point","coordinates":[16.3,48.2]},"properties":{"id":$id}}"""))
        dao.saveLisaFeature(listOf(feature(1), feature(2)), "mission_1")
        dao.saveLisaFeature(listOf(feature(3)), "mission_2")
        // Saving under a key replaces that key's features: mission_1 goes from ids 1 and 2 to just
        // 2, while mission_2 keeps 3.
        dao.saveLisaFeature(listOf(feature(2)), "mission_1")

        assertEquals(listOf(2), dao.findFeatureByKey("mission_1").map { it.getNumberProperty("id").toInt() })
        assertEquals(1, dao.findFeatureByIdWithKey("mission_2", 3).size)
        // Lookup by id stays within the key: id 2 exists only under mission_1.
        assertTrue(dao.findFeatureByIdWithKey("mission_2", 2).isEmpty())
        dao.deleteByKey("mission_2")
        assertTrue(dao.findFeatureByKey("mission_2").isEmpty())
    }

    @Test
    fun trackDaoSavesFindsAndDeletes() {
        val dao = TrackDao(database, gson)
        dao.saveOrUpdate(Track("a", 1, Date(1000), positions = listOf(Position(48.2, 16.3, Date(2000)))))
        // Track a is given no status and is the one found under NEW; b is UPLOADED.
        dao.saveOrUpdate(Track("b", 1, workflowStatus = Track.WorkflowStatus.UPLOADED))

        // The position, Date included, reads back equal to what was saved.
        assertEquals(listOf(Position(48.2, 16.3, Date(2000))), dao.findAllWithStatus(Track.WorkflowStatus.NEW).single().positions)
        // An unknown id such as c is skipped rather than raising an error.
        assertEquals(listOf("b"), dao.findByIds(listOf("b", "c")).map { it.uuid })
        dao.delete("a")
        assertEquals(listOf("b"), dao.findAll().map { it.uuid })
    }

    @Test
    fun waypointDaoInsertsUpdatesAndDeletes() {
        val dao = WaypointDao(database, gson)
        val waypoint = Waypoint(title = "Hütte", images = listOf(Uri.parse("file:///a.jpg")))
        dao.saveOrUpdate(waypoint)
        // The copy keeps the id, so the second save updates the row: one waypoint remains, titled
        // Alm.
        dao.saveOrUpdate(waypoint.copy(title = "Alm"))

        val stored = dao.findAll().single()
        assertEquals(waypoint.id, stored.id)
        assertEquals("Alm", stored.title)
        // The list of image Uris reads back equal to what was saved.
        assertEquals(listOf(Uri.parse("file:///a.jpg")), dao.findByIds(listOf(stored.id)).single().images)
        dao.delete(stored.id)
        assertTrue(dao.findAll().isEmpty())
    }
}
