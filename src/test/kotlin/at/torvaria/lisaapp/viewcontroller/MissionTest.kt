/*
 * Checks what the mission screens show and do, under Robolectric, with LisaServer.start() called
 * before every test. Each test logs a user in through logIn and then builds an activity; the
 * authentication test skips the login. openList waits until the list adapter holds two missions.
 * row lays the recycler out so that a mission's row view exists. stateOf reads a mission's sign-in
 * state straight from the adapter's items, and open builds any content screen from an intent with
 * Long extras.
 */
package at.torvaria.lisaapp.viewcontroller

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.LisaUserMission.MissionState.State
import at.torvaria.lisaapp.logIn
import at.torvaria.lisaapp.snackbarText
import at.torvaria.lisaapp.viewcontroller.mission.InvalvedPersonContentActivity
import at.torvaria.lisaapp.viewcontroller.mission.MissionContentActivity
import at.torvaria.lisaapp.viewcontroller.mission.MissionListActivity
import at.torvaria.lisaapp.viewcontroller.mission.OrganisationContentActivity
import at.torvaria.lisaapp.waitFor
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MissionTest {

    @Before
    fun startServer() {
        LisaServer.start()
    }

    /**
     * The user is logged in before the activity is built, since without a login the list only asks
     * to authenticate. The activity is returned only once the adapter reports two items, so rows
     * can be looked up right away.
     */
    private fun openList(user: String = "anna"): MissionListActivity {
        logIn(user)
        val activity = Robolectric.buildActivity(MissionListActivity::class.java).setup().get()
        waitFor { activity.adapter.itemCount == 2 }
        return activity
    }

    private fun MissionListActivity.row(missionId: Long): View {
        val recycler = findViewById<RecyclerView>(R.id.recycler_view)
        // findViewHolderForAdapterPosition only finds holders that a layout pass has bound, and
        // views are not laid out on their own here. So the recycler is measured and laid out into
        // a 480 by 1600 box on every call.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 480, 1600)
        // If no item has the mission id, indexOfFirst gives -1 and no holder is found, so the !!
        // throws and a missing mission fails the test here.
        return recycler.findViewHolderForAdapterPosition(adapter.itemRes.indexOfFirst { it.mission.id == missionId })!!.itemView
    }

    /**
     * Null when the user has no state for that mission; first throws if the mission is not in the
     * list at all.
     */
    private fun MissionListActivity.stateOf(missionId: Long) = adapter.itemRes.first { it.mission.id == missionId }.state?.missionState

    /**
     * Each extra is put as a Long under its key, e.g. "MissionId" to 10L. The cast throws if the
     * screen is not an AppCompatActivity.
     */
    private fun <T : android.app.Activity> open(screen: Class<T>, vararg extras: Pair<String, Long>) =
        Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).apply { extras.forEach { putExtra(it.first, it.second) } })
            .setup().get() as androidx.appcompat.app.AppCompatActivity

    @Test
    fun listsTheMembersMissionsWithOrganisationAndState() {
        val activity = openList()
        val row = activity.row(10)

        assertEquals(activity.getString(R.string.missions), activity.supportActionBar!!.title)
        assertEquals("Bergrettung Tirol", row.findViewById<TextView>(R.id.tv_organisationName).text.toString())
        assertEquals("Suche Patscherkofel", row.findViewById<TextView>(R.id.tv_mission_name).text.toString())
        // A logout button on mission 10 and a login button on mission 30 show the user is signed
        // in to the first and not to the second.
        assertEquals(View.VISIBLE, row.findViewById<Button>(R.id.btn_logout).visibility)
        assertEquals(View.VISIBLE, activity.row(30).findViewById<Button>(R.id.btn_login).visibility)
    }

    @Test
    fun signingInToAMissionSignsOutOfTheOtherAndLoadsItsFeatures() {
        // Bernd has no state yet for mission 10, and is signed out of mission 20.
        val activity = openList("bernd")
        activity.row(10).findViewById<Button>(R.id.btn_login).performClick()

        // States and the active mission are read only after this snackbar, which ends the sign-in
        // and the load of the mission data.
        waitFor { snackbarText(activity) == activity.getString(R.string.successLoadingMissionData) }
        assertEquals(State.SIGN_IN, activity.stateOf(10))
        assertEquals(State.SIGN_OUT, activity.stateOf(20))
        assertEquals(10L, ConfSharedPreferenceDao.singleton().activeMissionId)
        val row = activity.row(10)
        assertEquals(View.VISIBLE, row.findViewById<Button>(R.id.btn_logout).visibility)
        val dot = row.findViewById<Button>(R.id.btn_state)
        // The dot's size comes from the layout pass in row; at zero width createBitmap would
        // throw. The dot is drawn into the bitmap, and its centre pixel must equal the given
        // colour.
        val image = Bitmap.createBitmap(dot.width, dot.height, Bitmap.Config.ARGB_8888).also { dot.draw(Canvas(it)) }
        assertEquals(Color.parseColor("#388E3C"), image.getPixel(dot.width / 2, dot.height / 2))
    }

    @Test
    fun signingOutClearsTheActiveMission() {
        val activity = openList()
        activity.row(10).findViewById<Button>(R.id.btn_logout).performClick()

        waitFor { activity.stateOf(10) == State.SIGN_OUT }
        // After a sign-out the stored active mission id must become -1, the same value TrackTest
        // sets to mean no signed-in mission.
        waitFor { ConfSharedPreferenceDao.singleton().activeMissionId == -1L }
    }

    @Test
    fun withoutLoginAsksToAuthenticate() {
        // Unlike every other test here, this one has no logIn, so the list must answer with the
        // prompt to authenticate.
        val activity = Robolectric.buildActivity(MissionListActivity::class.java).setup().get()

        waitFor { snackbarText(activity) == activity.getString(R.string.pleaseAuthenticateForUsingApp) }
    }

    @Test
    fun missionScreenShowsTheMissionAndLeadsToOrganisationAndPerson() {
        logIn()
        val mission = open(MissionContentActivity::class.java, "MissionId" to 10L)
        assertEquals("Suche Patscherkofel", mission.findViewById<TextView>(R.id.tv_mission_name).text.toString())
        assertEquals("Vermisste Wanderin im Bereich Patscherkofel", mission.findViewById<TextView>(R.id.tv_mission_description).text.toString())
        val grid = mission.findViewById<GridView>(R.id.gridview_involvedpersion)
        // The grid is never laid out, so the first item's view is made from the adapter and then
        // clicked. nextStartedActivity takes that intent off the queue of started activities, and
        // it is replayed later into the person screen.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        val person = shadowOf(mission).nextStartedActivity

        val organisation = open(OrganisationContentActivity::class.java, "OrganisationId" to 1L)
        assertEquals("Alpine Rettung", organisation.findViewById<TextView>(R.id.tv_organisation_description).text.toString())

        val personScreen = Robolectric.buildActivity(InvalvedPersonContentActivity::class.java, person).setup().get()
        assertEquals("Maria Gruber", personScreen.supportActionBar!!.title)
        assertEquals("Rote Jacke, blauer Rucksack", personScreen.findViewById<TextView>(R.id.tv_person_description).text.toString())
    }
}
