/*
 * Checks creating, editing, listing, deleting and uploading waypoints against LisaServer, which is
 * kept in a field so tests can read the images it received. newWaypoint opens the editor for
 * mission 10 at a fixed location. image writes a small PNG or JPEG into the cache, and
 * pickFromGallery feeds such a file through the photo slot's dialog as a gallery result. openList,
 * select and confirm drive the waypoint list, whose checked rows are what the discard and save
 * buttons act on.
 */
package at.torvaria.lisaapp.viewcontroller

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.lisaapp.LisaApplication
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.WaypointDao
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.logIn
import at.torvaria.lisaapp.repository.GeoApiService
import at.torvaria.lisaapp.snackbarText
import at.torvaria.lisaapp.view.MultiImagePicker
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointCommentListActivity
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointContentActivity
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointListActivity
import at.torvaria.lisaapp.waitFor
import com.github.salomonbrys.kodein.instance
import com.vansuita.pickimage.dialog.PickImageDialog
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WaypointTest {

    private val app = RuntimeEnvironment.getApplication() as LisaApplication
    private val waypointDao get() = app.kodein.instance<WaypointDao>()
    private lateinit var server: LisaServer

    @Before
    fun startServer() {
        server = LisaServer.start()
    }

    private fun newWaypoint(): WaypointContentActivity {
        // The position is passed as a Location extra, and the saved waypoint must carry its
        // latitude 47.21.
        val location = Location("gps").apply { latitude = 47.21; longitude = 11.45 }
        return Robolectric.buildActivity(WaypointContentActivity::class.java, Intent(app, WaypointContentActivity::class.java)
            .putExtra("MissionId", 10L).putExtra("WaypointPosition", location)).setup().get()
    }

    private fun Activity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /** An image file in the cache: a PNG (what the gallery hands back) for a ".png" name, else a JPEG. */
    private fun image(name: String, width: Int = 8, height: Int = 8) = File(app.cacheDir, name).apply {
        val format = if (name.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
    }

    /** Picks [image] for the first photo slot through its dialog: "Galerie", and the gallery's answer. */
    private fun WaypointContentActivity.pickFromGallery(image: Uri) {
        findViewById<MultiImagePicker>(R.id.imageContainerLayout).elements[0].addBtn.performClick()
        // The looper is idled so the PickImageDialog fragment shows; single() fails unless exactly
        // one such dialog is present. Its item 1 is the gallery entry.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(supportFragmentManager.fragments.filterIsInstance<PickImageDialog>().single().dialog as AlertDialog).clickOnItem(1)
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The gallery's answer is faked by replying RESULT_OK to that request, with the image Uri
        // as its data.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    private fun openList(): WaypointListActivity {
        val activity = Robolectric.buildActivity(WaypointListActivity::class.java).setup().get()
        // Waits until the adapter count matches the stored waypoints; with none stored the
        // condition may hold at once.
        waitFor { activity.adapter.itemCount == waypointDao.findAll().size }
        return activity
    }

    private fun WaypointListActivity.select(position: Int) {
        val recycler = findViewById<RecyclerView>(R.id.waypoint_list_recycler_view)
        recycler.measure(0, 0)
        // The holder exists only after a layout pass; ticking its checkbox marks the row for the
        // discard and save buttons.
        recycler.layout(0, 0, 480, 1600)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.chkBox_selectedWaypoint).isChecked = true
    }

    private fun WaypointListActivity.confirm(button: Int) {
        // The newest AlertDialog is accepted, and the looper is idled so the confirmed work runs
        // before the test asserts.
        findViewById<Button>(button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNewWaypointIsSavedAtTheLocationWithItsPhotoAndTemplate() {
        logIn()
        ConfSharedPreferenceDao.singleton().setMaxImageSize(100)
        val activity = newWaypoint()
        activity.text(R.id.titleText, "Lawinenkegel")
        activity.text(R.id.commentText, "Spuren im Schnee")
        activity.findViewById<CheckBox>(R.id.commentTemplateCheckbox).isChecked = true
        activity.pickFromGallery(Uri.fromFile(image("gallery.png", 400, 200)))
        val slot = activity.findViewById<MultiImagePicker>(R.id.imageContainerLayout).elements[0]
        assertEquals(View.VISIBLE, slot.selectedImageView.visibility)
        assertNotNull(slot.selectedImageView.drawable)
        activity.findViewById<Button>(R.id.saveBtn).performClick()

        val saved = waypointDao.findAll().single()
        assertEquals("Lawinenkegel", saved.title)
        assertEquals(10L, saved.missionId)
        assertEquals(47.21, saved.position!!.lat, 1e-9)
        // The max image size is set to 100 and the picked image is 400 by 200, so the stored copy
        // must have been scaled down to 100 pixels wide.
        assertEquals(100, File(saved.images.single().path!!).inputStream().use { BitmapFactory.decodeStream(it) }.width)
        // Because the template checkbox was ticked, the typed comment must now be the only stored
        // template.
        assertEquals(listOf("Spuren im Schnee"), app.kodein.instance<ConfigurationDao>().loadProtocolComments().data)
    }

    @Test
    fun aPhotoCanBeRemovedAgain() {
        logIn()
        val activity = newWaypoint()
        val picker = activity.findViewById<MultiImagePicker>(R.id.imageContainerLayout)
        // The remove button stays hidden until a photo is in the slot.
        assertEquals(View.GONE, picker.elements[0].removeBtn.visibility)
        activity.pickFromGallery(Uri.fromFile(image("gallery.png", 40, 40)))
        assertTrue(picker.elements[0].selectedUri != null)

        picker.elements[0].removeBtn.performClick()
        assertNull(picker.elements[0].selectedUri)
    }

    @Test
    fun aPickedTemplateIsAppendedToTheComment() {
        logIn()
        app.kodein.instance<ConfigurationDao>().saveProtocolComments(listOf("Hund angezeigt"))
        val activity = newWaypoint()
        activity.text(R.id.commentText, "Spur")
        activity.findViewById<Button>(R.id.commentTemplatesBtn).performClick()

        val templates = Robolectric.buildActivity(WaypointCommentListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = templates.findViewById<ListView>(R.id.comment_list)
        // Choosing the first template must finish the template screen and append the template to
        // the typed comment after a newline.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(templates.isFinishing)
        assertEquals("Spur\nHund angezeigt", activity.findViewById<EditText>(R.id.commentText).text.toString())
    }

    @Test
    fun anEditedWaypointKeepsItsMission() {
        logIn()
        val photo = Uri.fromFile(image("photo.jpg").also { image("t-photo.jpg") })
        waypointDao.saveOrUpdate(Waypoint(title = "Alt", missionId = 10, position = Position(47.2, 11.4), images = listOf(photo)))
        val list = openList()
        val recycler = list.findViewById<RecyclerView>(R.id.waypoint_list_recycler_view)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 480, 1600)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val edit = Robolectric.buildActivity(WaypointContentActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The editor fills its fields after it is built, so the title is awaited before the photo
        // slot is read.
        waitFor { edit.findViewById<EditText>(R.id.titleText).text.toString() == "Alt" }
        assertEquals(photo, edit.findViewById<MultiImagePicker>(R.id.imageContainerLayout).elements[0].selectedUri)
        edit.text(R.id.titleText, "Neu")
        edit.findViewById<Button>(R.id.saveBtn).performClick()

        // single() shows the save updated the existing waypoint instead of adding one, and the
        // mission stays 10.
        val saved = waypointDao.findAll().single()
        assertEquals("Neu", saved.title)
        assertEquals(10L, saved.missionId)
    }

    @Test
    fun waypointsAreListedNewestFirstAndSelectedOnesDeleted() {
        logIn()
        waypointDao.saveOrUpdate(Waypoint(title = "Erster", missionId = 10, editDate = Date(1000)))
        waypointDao.saveOrUpdate(Waypoint(title = "Zweiter", missionId = 10, editDate = Date(2000)))
        val list = openList()
        // Newest by editDate first: the waypoint edited at 2000 ms is listed above the one at 1000
        // ms.
        assertEquals("Zweiter", list.adapter.itemRes[0].title)
        // An empty search, then a tap on a row while the list changes: nothing opens.
        list.adapter.filter("")
        // The empty search is applied once the looper is idled. The click then comes right after
        // notifyDataSetChanged, while the holders are invalid, and must start nothing.
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = list.findViewById<RecyclerView>(R.id.waypoint_list_recycler_view)
        list.adapter.notifyDataSetChanged()
        recycler.getChildAt(0).performClick()
        assertEquals(null, shadowOf(list).nextStartedActivity)

        // select lays the recycler out again, so position 0 is the newer waypoint, and discarding
        // it leaves the older one.
        list.select(0)
        list.confirm(R.id.btn_discard)
        assertEquals(listOf("Erster"), waypointDao.findAll().map { it.title })
    }

    @Test
    fun selectedWaypointsAreUploadedWithOrWithoutPhotoAndLeaveTheList() {
        logIn()
        val photo = image("photo.jpg")
        waypointDao.saveOrUpdate(Waypoint(title = "Mit Foto", missionId = 10, position = Position(47.2, 11.4), images = listOf(Uri.fromFile(photo))))
        waypointDao.saveOrUpdate(Waypoint(title = "Ohne Foto", missionId = 10, position = Position(47.3, 11.5)))
        val list = openList()
        list.select(0)
        list.select(1)
        list.confirm(R.id.btn_save)

        waitFor { snackbarText(list) == list.getString(R.string.wegpunktUploadOk) }
        val names = app.kodein.instance<GeoApiService>().getGeojson("Bearer " + ConfSharedPreferenceDao.singleton().getJWT().data!!.jwt, 10)
            .execute().body()!!.features()!!.mapNotNull { it.getStringProperty("name") }
        assertTrue(names.containsAll(listOf("Mit Foto", "Ohne Foto")))
        // Exactly one image reached the server and its byte count equals the photo file's length,
        // so the waypoint without a photo sent no image.
        assertEquals(listOf(photo.length().toInt()), server.images.values.map { it.size })
        assertEquals(0, list.adapter.itemCount)
    }

    @Test
    fun onlyTheWaypointsTheServerTookAreMarkedUploaded() {
        logIn()
        // Mission 20 is not the member's: the server refuses that waypoint.
        waypointDao.saveOrUpdate(Waypoint(title = "Fremd", missionId = 20, position = Position(47.3, 11.5)))
        waypointDao.saveOrUpdate(Waypoint(title = "Eigen", missionId = 10, position = Position(47.2, 11.4)))
        val list = openList()
        list.select(0)
        list.select(1)
        list.confirm(R.id.btn_save)

        waitFor { snackbarText(list) == list.getString(R.string.uploadOneOrMoreWaypontsFailed) }
        // Waypoints use Track.WorkflowStatus too. Only the waypoint the server refused keeps the
        // NEW status.
        assertEquals(listOf("Fremd"), waypointDao.findAllWithStatus(Track.WorkflowStatus.NEW).map { it.title })
    }
}
