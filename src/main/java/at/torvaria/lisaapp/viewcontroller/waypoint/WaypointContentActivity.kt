/*
 * Screen for creating or editing a waypoint. It reads the mission id, a position and an optional
 * waypoint id from the launching intent. If an id is given, it asks the view model to load that
 * waypoint, and an observer then copies its title, comment and images into the fields. Save builds
 * a Waypoint from the fields, passes it to the view model, may store the comment as a template,
 * and closes the screen. Any text posted to the view model's selectedWaypointComment is appended
 * to the comment field.
 */
package at.torvaria.lisaapp.viewcontroller.waypoint

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.dao.model.map.asGSPosition
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.viewcontroller.mission.KeyValueViewAdapter
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.android.synthetic.main.waypoint_content_layout.*
import org.jetbrains.anko.doAsync

class WaypointContentActivity : KodeinAppCompatActivity() {

    lateinit var adapter: KeyValueViewAdapter

    /**
     * Stays -1 when the intent carries no mission id, and a new waypoint is then saved with -1.
     */
    private var missionId: Long = -1L

    /**
     * Used only for new waypoints, because an edited waypoint keeps its stored position.
     */
    private var location: Location? = null

    private val sharedConfig: ConfSharedPreferenceDao = ConfSharedPreferenceDao.singleton()

    private val viewModel: WaypointViewModel by with(this as FragmentActivity).instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.waypoint_content_layout)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.waypoint)

        // Sets missionId and location, then starts loading the edited waypoint or clears it,
        // before the observers below are registered.
        handleIntent(intent)

        val maxImageSize = sharedConfig.maxImageSize
        imageContainerLayout.maxImageHeight = maxImageSize
        imageContainerLayout.maxImageWidth = maxImageSize
        // The picker accepts a single image per waypoint.
        imageContainerLayout.maxElements = 1

        commentTemplatesBtn.setOnClickListener {
            val intent = Intent(this@WaypointContentActivity, WaypointCommentListActivity::class.java)
            startActivity(intent)
        }

        saveBtn.setOnClickListener {
            val waypoint = viewToModel()
            viewModel.saveOrUpdateWaypoint(waypoint)

            // The comment comes from toString(), so it is never null here, and the emptiness check
            // keeps empty comments out of the templates.
            if (commentTemplateCheckbox.isChecked && !waypoint.comment.isNullOrEmpty()) {
                viewModel.saveCommentTemplate(waypoint.comment!!)
            }

            finish()
        }

        observeIfNotNull(viewModel.editWaypoint) { waypoint: Waypoint ->
            modelToView(waypoint)
        }

        observeIfNotNull(viewModel.selectedWaypointComment) { comment: String? ->
            comment?.let {
                // Example: with "Check gate" already typed and "Closed" selected, the field
                // becomes "Check gate\nClosed".
                val editable = commentText.text
                if (!editable.isNullOrEmpty()) {
                    commentText.setText(editable.toString() + "\n" + it)
                } else {
                    commentText.setText(it)
                }
                // Consumes the value so the same template is not appended twice, and the null that
                // follows is skipped by the let.
                viewModel.selectedWaypointComment.postValue(null)
            }
        }
    }

    fun viewToModel(): Waypoint {
        // An edited waypoint keeps its id, mission, stored position and workflow status. A new one
        // gets id -1, the intent's mission and the position from the intent.
        return Waypoint(
                id = viewModel.editWaypoint.value?.id ?: -1,
                title = titleText.text.toString(),
                comment = commentText.text.toString(),
                missionId = viewModel.editWaypoint.value?.missionId ?: missionId,
                position = (viewModel.editWaypoint.value?.position
                        ?: location?.asGSPosition),
                images = imageContainerLayout.elements.mapNotNull { it.selectedUri },
                workflowStatus = viewModel.editWaypoint.value?.workflowStatus ?: Waypoint.WorkflowStatus.NEW)
    }

    fun modelToView(obj: Waypoint?) {
        // A new waypoint leaves editWaypoint null, so the fields stay as they are.
        if (obj == null) {
            return
        }

        titleText.setText(obj.title)
        commentText.setText(obj.comment)
        imageContainerLayout.setPickedUris(obj.images)
    }

    private fun handleIntent(intent: Intent) {
        if(intent.hasExtra(IntentParameters.MissionId.name)) {
            missionId = intent.extras!!.getLong(IntentParameters.MissionId.name)
        }

        location = intent.getParcelableExtra(IntentParameters.WaypointPosition.name)

        // The default of -1 covers a missing id, and the result is null only when the intent has
        // no extras at all.
        val waypointId = intent.extras?.getInt(IntentParameters.WaypointId.name, -1)

        // An id of 0 or more is loaded on a background thread. Otherwise editWaypoint is cleared,
        // so viewToModel builds a new waypoint.
        if (waypointId != null && waypointId > -1) {
            doAsync{
                viewModel.loadEditWaypoint(waypointId)
            }
        } else {
            viewModel.editWaypoint.value = null
        }
    }

    override
    fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            // The action bar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
