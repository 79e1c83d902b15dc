/*
 * Checks the track screens and the track repository against LisaServer, which is started before
 * every test. saveLocalTracks logs in and stores two tracks of mission 10 in the TrackDao, and
 * openWithLocalTracks shows them on the list's second tab. select ticks a row's checkbox and
 * confirm accepts a button's dialog, which together drive the discard and upload actions.
 * serverTracks asks the server's GeoApiService directly, so results can be checked apart from the
 * screens.
 */
package at.torvaria.lisaapp.viewcontroller

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.lisaapp.LisaApplication
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.TrackDao
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.logIn
import at.torvaria.lisaapp.repository.GeoApiService
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.TrackRepository
import at.torvaria.lisaapp.snackbarText
import at.torvaria.lisaapp.view.map.LisaMapView
import at.torvaria.lisaapp.viewcontroller.track.LocalTrackContentActivity
import at.torvaria.lisaapp.viewcontroller.track.NetworkTrackContentActivity
import at.torvaria.lisaapp.viewcontroller.track.TrackListActivity
import at.torvaria.lisaapp.waitFor
import com.github.salomonbrys.kodein.instance
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TrackTest {

    private val app = RuntimeEnvironment.getApplication() as LisaApplication
    /**
     * A getter, so the DAO is taken from the application's Kodein container on every access
     * instead of being kept in a field.
     */
    private val trackDao get() = app.kodein.instance<TrackDao>()

    @Before
    fun startServer() {
        LisaServer.start()
    }

    /** Two tracks kept on the phone, as the recorder saves them. */
    private fun saveLocalTracks() {
        logIn()
        // Each uuid is built as letter, "_10_" and start. So "a" with 1000 gives "a_10_1000",
        // lasting from 1000 to 61000 ms with two positions, and b, starting at 2000, is the newer
        // track.
        listOf("a" to 1000L, "b" to 2000L).forEach { (id, start) ->
            trackDao.saveOrUpdate(Track("${id}_10_$start", 10, Date(start), Date(start + 60_000),
                positions = listOf(Position(47.20, 11.40, Date(start)), Position(47.21, 11.41, Date(start + 60_000)))))
        }
    }

    /** The track list on its tab of the tracks kept on the phone. */
    private fun openWithLocalTracks(): TrackListActivity {
        saveLocalTracks()
        val activity = Robolectric.buildActivity(TrackListActivity::class.java).setup().get()
        // Item 1 of the ViewPager is the tab of tracks kept on the phone. The wait uses safe calls
        // because that page's recycler or its adapter may not be there yet.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.container).currentItem = 1
        waitFor { localList(activity)?.adapter?.itemCount == 2 }
        return activity
    }

    private fun localList(activity: TrackListActivity) = activity.findViewById<RecyclerView>(R.id.localtrack_list_recycler_view)

    private fun select(activity: TrackListActivity, position: Int) {
        val recycler = localList(activity)
        recycler.measure(0, 0)
        // The layout pass is needed before the holder can be found; ticking its checkbox is how
        // rows are chosen for the discard and upload buttons.
        recycler.layout(0, 0, 480, 1600)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.chkBox_selectedWaypoint).isChecked = true
    }

    private fun confirm(activity: TrackListActivity, button: Int) {
        // Clicks the button, then accepts the newest AlertDialog with its positive button. After
        // that the main looper is idled, so the work posted by the confirmation runs before the
        // test asserts.
        activity.findViewById<Button>(button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The token is sent with a "Bearer " prefix. The !! calls fail the test on an empty body or a
     * missing feature list.
     */
    private fun serverTracks() = app.kodein.instance<GeoApiService>()
        .getUserTracks("Bearer " + ConfSharedPreferenceDao.singleton().getJWT().data!!.jwt, 10).execute().body()!!.features()!!

    @Test
    fun localTracksAreListedNewestFirstAndSelectedOnesDeleted() {
        val activity = openWithLocalTracks()
        // Position 0 is b, the newer track, so discarding it leaves only a in the store and a
        // single row in the list.
        select(activity, 0)
        // A tap on a row while the list changes opens nothing.
        localList(activity).adapter!!.notifyDataSetChanged()
        localList(activity).getChildAt(1).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        confirm(activity, R.id.btn_discard)

        assertEquals(listOf("a_10_1000"), trackDao.findAll().map { it.uuid })
        assertEquals(1, localList(activity).adapter!!.itemCount)
    }

    @Test
    fun onlyTheTracksTheServerTookAreMarkedUploaded() {
        val activity = openWithLocalTracks()
        // b belongs to a mission the member is not in: the server refuses it
        trackDao.saveOrUpdate(trackDao.findByIds(listOf("b_10_2000")).single().apply { missionId = 20 })
        select(activity, 0)
        select(activity, 1)
        confirm(activity, R.id.btn_upload)

        waitFor { snackbarText(activity) == activity.getString(R.string.successfulUploadTrack) }
        assertEquals(listOf("a_10_1000"), serverTracks().map { it.getStringProperty("trackId") })
        assertEquals("finish", serverTracks().single().getStringProperty("state"))
        // Only the refused track keeps the NEW status, so a partly failed upload neither loses b
        // nor counts it as sent.
        assertEquals(listOf("b_10_2000"), trackDao.findAllWithStatus(Track.WorkflowStatus.NEW).map { it.uuid })
    }

    @Test
    fun missionTracksComeFromTheServerAndOpenOnAMap() {
        saveLocalTracks()
        // Both local tracks are sent through the repository before the list is built, so the
        // list's first tab has two server tracks to wait for.
        app.kodein.instance<TrackRepository>().uploadTrack(ConfSharedPreferenceDao.singleton().getJWT().data!!.jwt, trackDao.findAll())

        val network = Robolectric.buildActivity(TrackListActivity::class.java).setup().get()
        val list = network.findViewById<RecyclerView>(R.id.tracklist_recycler_view)
        waitFor { list.adapter?.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 480, 1600)
        // A tap on a row while the list changes opens nothing.
        list.adapter!!.notifyDataSetChanged()
        list.getChildAt(1).performClick()
        assertNull(shadowOf(network).nextStartedActivity)
        // notifyDataSetChanged leaves the bound holders invalid, so the list is measured and laid
        // out again before position 0, the newer track b, can be found and clicked.
        list.measure(0, 0)
        list.layout(0, 0, 480, 1600)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val content = Robolectric.buildActivity(NetworkTrackContentActivity::class.java, shadowOf(network).nextStartedActivity).setup().get()
        assertEquals("b_10_2000", content.intent.getStringExtra("TrackId"))
        // The bar shows the mission's name.
        val bar = content.findViewById<Toolbar>(R.id.htab_toolbar)
        // The title must be a toolbar child that shows the mission name and has been laid out with
        // a width above zero.
        assertTrue((0 until bar.childCount).map { bar.getChildAt(it) }.any { it is TextView && it.text == "Suche Patscherkofel" && it.width > 0 })
        var lines = 0
        // The map and style arrive through a callback, so the number of features in the "polyline"
        // source is copied out of it and then waited for.
        content.findViewById<LisaMapView>(R.id.mapView).getMapAndStyleAsync { _, style -> lines = (style.sources.first { it.id == "polyline" } as GeoJsonSource).features.size }
        waitFor { lines == 1 }
    }

    @Test
    fun storedTracksServeOnlyTheirMissionAndAreGoneOnceDeleted() {
        saveLocalTracks()
        val jwt = ConfSharedPreferenceDao.singleton().getJWT().data!!.jwt
        app.kodein.instance<TrackRepository>().uploadTrack(jwt, trackDao.findAll())
        val repository = app.kodein.instance<ManagementRepository>()

        // Mission 10 is asked twice, around a query for mission 30, which has no tracks. The
        // second answer must still hold both tracks, so asking for another mission keeps the first
        // one's tracks.
        assertEquals(2, repository.getTracks(jwt, missionId = 10).data!!.size)
        assertTrue(repository.getTracks(jwt, missionId = 30).data!!.isEmpty())
        assertEquals(2, repository.getTracks(jwt, missionId = 10).data!!.size)
        repository.deleteTracks()
        assertNull(repository.getTrackById("b_10_2000"))
    }

    @Test
    fun withoutASignedInMissionTheListAsksToSignIn() {
        logIn()
        // -1 is the value that MissionTest sees after a sign-out, meaning no mission is signed in.
        ConfSharedPreferenceDao.singleton().setActiveMissionId(-1)
        val activity = Robolectric.buildActivity(TrackListActivity::class.java).setup().get()

        waitFor { snackbarText(activity) == activity.getString(R.string.pleaseLoginByMission) }
    }

    @Test
    fun aLocalTrackOpensOnAMapWithItsStateAndDates() {
        logIn()
        trackDao.saveOrUpdate(Track("c_10_3000", 10, Date(3000), Date(63_000), positions = listOf(Position(47.20, 11.40, Date(3000)), Position(47.21, 11.41, Date(63_000)))))
        val content = Robolectric.buildActivity(LocalTrackContentActivity::class.java,
            Intent(app, LocalTrackContentActivity::class.java).putExtra("TrackId", "c_10_3000")).setup().get()

        val rows = content.findViewById<RecyclerView>(R.id.recycler_view_keyValue)
        rows.measure(0, 0)
        rows.layout(0, 0, 480, 1600)
        // Three key/value rows are expected, and the first shows the text for the NEW state of
        // this freshly stored track.
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals(content.getString(R.string._new), rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_content).text.toString())
        var lines = 0
        content.findViewById<LisaMapView>(R.id.mapView).getMapAndStyleAsync { _, style -> lines = (style.sources.first { it.id == "polyline" } as GeoJsonSource).features.size }
        waitFor { lines == 1 }
        assertTrue(content.findViewById<LisaMapView>(R.id.mapView) != null)
    }
}
