/*
 * Shows the stored waypoints in a list and lets the user delete or upload a chosen set of them.
 * Each list the view model publishes in waypointList sets the screen state: an empty list switches
 * the LoadingStateFrameLayout to INFO with the "empty" text, and any other list switches it to
 * IDLE and is handed to the adapter. Waypoints are reloaded on a background thread every time the
 * activity resumes, so the list refreshes after returning from the detail screen. The adapter
 * holds the selection in selectedIds; both buttons read it, ask for confirmation, act on it and
 * then clear it.
 */
package at.torvaria.lisaapp.viewcontroller.waypoint

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.repository.WaypointUploadListener
import at.torvaria.lisaapp.viewcontroller.settings.LoadingStateFrameLayout
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.google.android.material.snackbar.Snackbar
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog

class WaypointListActivity : KodeinAppCompatActivity(),
    WaypointListViewAdapter.OnItemClickListener,
    WaypointListViewAdapter.OnBindViewToObjListener,
    WaypointListViewAdapter.OnFilterListener {

    /**
     * The view model comes from Kodein, bound to this activity as a FragmentActivity, so it
     * belongs to this screen.
     */
    private val viewModel: WaypointListViewModel by with<FragmentActivity>(this).instance()

    /**
     * Assigned in onCreate before any observer, button or adapter callback can read it.
     */
    lateinit var adapter: WaypointListViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_waypoint_list_layout)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter starts empty and calls back into this activity for clicks, row binding and
        // filtering, so row content is set in onBind below.
        adapter = WaypointListViewAdapter(mutableListOf(), this, this, this)
        val recyclerView = findViewById<RecyclerView>(R.id.waypoint_list_recycler_view)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@WaypointListActivity)
            // The qualified name is required because inside with(recyclerView) a plain adapter
            // would refer to the RecyclerView's own property.
            adapter = this@WaypointListActivity.adapter
        }


        observeIfNotNull(viewModel.waypointList) { waypointList ->
            if (waypointList.isEmpty()) {
                findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                    .switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                    .infoImageButton.text = getString(R.string.contentEmpty)
            } else {
                findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                    .switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)
                // toMutableList passes the adapter a new list, so removing rows in the adapter
                // leaves the view model's list unchanged.
                adapter.updateWaypoint(waypointList.toMutableList())
            }
        }

        findViewById<Button>(R.id.btn_discard).setOnClickListener {
            // With nothing selected the button does nothing and no dialog opens.
            if (adapter.selectedIds.size > 0) {
                alert(R.string.confirmMultiDeletion) {
                    positiveButton(android.R.string.yes) {
                        // The view model is asked to delete first, then the rows are removed
                        // locally without waiting for a reload; after each removal the item count
                        // is checked so the empty state shows once the last row is gone.
                        viewModel.deleteWaypoints(adapter.selectedIds)
                        adapter.selectedIds.forEach { wpId ->
                            adapter.removeWaypoint(wpId)
                            if (adapter.itemCount == 0) {
                                findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                                    .switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                                findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                                    .infoImageButton.text = getString(R.string.contentEmpty)
                            }

                        }
                        // Clearing the selection keeps the next delete or upload from acting on
                        // ids that no longer exist.
                        adapter.clearSelectedIds()
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            }
        }


        findViewById<Button>(R.id.btn_save).setOnClickListener {
            if (adapter.selectedIds.size > 0) {
                alert(R.string.confirmMultiUpload) {
                    positiveButton(android.R.string.yes) {
                        // The adapter's own selectedIds list is passed on, so the upload result
                        // handling below removes those same ids.
                        uploadWaypoint(adapter.selectedIds)
                    }
                    negativeButton(android.R.string.no) {}
                }.show()
            }

        }

        // Error and loading states hide the list so the frame layout's own content shows; idle
        // makes the list visible again.
        findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view).stateListener = (object :
            LoadingStateFrameLayout.OnStateListener {
            override fun onStateError() {
                findViewById<RecyclerView>(R.id.waypoint_list_recycler_view).visibility = View.GONE
            }

            override fun onStateLoading() {
                findViewById<RecyclerView>(R.id.waypoint_list_recycler_view).visibility = View.GONE
            }

            override fun onStateIdle() {
                findViewById<RecyclerView>(R.id.waypoint_list_recycler_view).visibility = View.VISIBLE
            }
        })
    }

    /**
     * A progress dialog blocks the screen while the upload runs in doAsync; every view change is
     * posted back with runOnUiThread because views may only be touched on the main thread.
     */
    private fun uploadWaypoint(selectedIds: MutableList<Int>) {
        val progressDialog = indeterminateProgressDialog(R.string.loginDataIsBeingChecked)
        progressDialog.show()

        doAsync {
            val uploadResult = viewModel.uploadWaypoints(selectedIds, object : WaypointUploadListener {
                override fun progress(
                    totalItems: Int,
                    currentItem: Int,
                    index: Int
                ) {
                    runOnUiThread {
                    }
                }

                override fun uploadError(
                    waypoint: Waypoint,
                    index: Int
                ) {

                }


            })

            // hasData() decides success: on success the uploaded rows are removed, the selection
            // is cleared and a success snackbar is shown; otherwise only the dialog is dismissed
            // and the rows and selection stay as they were.
            if (uploadResult.hasData()) {
                runOnUiThread {
                    progressDialog.dismiss()
                    selectedIds.forEach { wpId ->
                        adapter.removeWaypoint(wpId)
                        if (adapter.itemCount == 0) {
                            findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                                .switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                            findViewById<LoadingStateFrameLayout>(R.id.waypoint_frame_layout_view)
                                .infoImageButton.text = getString(R.string.contentEmpty)
                        }

                    }
                    adapter.clearSelectedIds()

                    // The snackbar is anchored to the first child of the activity's content frame.
                    Snackbar.make(
                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!,
                        R.string.wegpunktUploadOk,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            } else {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(
                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!,
                        uploadResult.networkMessage ?: R.string.generalUploadError,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        doAsync {
            // Runs off the main thread; the loaded list reaches the screen through the
            // waypointList observer set up in onCreate.
            viewModel.loadWaypoints()
        }
    }

    override fun onClick(adapter: WaypointListViewAdapter, itemRes: Waypoint, view: View, position: Int) {
        // The waypoint's id goes into the intent under the name of IntentParameters.WaypointId,
        // the key WaypointContentActivity reads it from.
        val pageId = itemRes.id

        val intentToWaypointDetails = Intent(this, WaypointContentActivity::class.java)
        intentToWaypointDetails.putExtra(IntentParameters.WaypointId.name, pageId)
        startActivity(intentToWaypointDetails)
    }

    override fun onLongClick(adapter: WaypointListViewAdapter, itemRes: Waypoint, view: View, position: Int) {
        super.onLongClick(adapter, itemRes, view, position)
    }

    /**
     * Called by the adapter for each row: formatOrNull renders the edit date in the LONG date
     * format, and the workflow status comes from a string resource id on the waypoint.
     */
    override fun onBind(adapter: WaypointListViewAdapter, itemRes: Waypoint, view: View, position: Int) {
        view.findViewById<TextView>(R.id.tv_lastupdate).text =
            DateFormat.LONG.asSimpleDateFormat().formatOrNull(itemRes.editDate)
        view.findViewById<TextView>(R.id.tv_title).text = itemRes.title
        view.findViewById<TextView>(R.id.tv_content).text = itemRes.comment
        view.findViewById<TextView>(R.id.tv_workflowstatus).text = getString(itemRes.workflowStatusRes)
    }

    override fun onFilder(adapter: WaypointListViewAdapter, itemRes: Waypoint, charSearch: String): Boolean {
        TODO("not implemented")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and behaves like Back;
        // every other item is passed to the superclass.
        if (item?.itemId == android.R.id.home) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
