/*
 * Shows the user's tracks in two swipeable tabs. The first tab lists tracks from
 * viewModel.featureTracks and the second lists local tracks from localTrackList. The tab strip and
 * the ViewPager are linked both ways, and the first tab's title is set from the mission the user
 * is signed in to. Each fragment gets a TrackListViewModel through Kodein using its activity and
 * loads data off the main thread with doAsync. Observers then drive the RecyclerView adapter and
 * switch a LoadingStateFrameLayout between IDLE, INFO and ERROR. Tapping a row opens a detail
 * activity, passing the track id under the IntentParameters.TrackId key.
 */
package at.torvaria.lisaapp.viewcontroller.track

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.extenstion.requireView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.view.model.TrackVo
import at.torvaria.lisaapp.viewcontroller.map.MapViewModel
import at.torvaria.lisaapp.viewcontroller.mission.MissionListActivity
import at.torvaria.lisaapp.viewcontroller.settings.LoadingStateFrameLayout
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.android.KodeinSupportFragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog

class TrackListActivity : KodeinAppCompatActivity() {

    /**
     * Resolved through Kodein with this activity as context. In this file it is only read in
     * onCreate, to choose the first tab's title.
     */
    private val viewModel: MapViewModel by with(this as FragmentActivity).instance()

    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [androidx.fragment.app.FragmentStatePagerAdapter].
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_list)

        setSupportActionBar(findViewById(R.id.protocolListToolbar))

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        val pager = findViewById<ViewPager>(R.id.container)
        pager.adapter = mSectionsPagerAdapter

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.tracks)

        // Tab 0 gets a mission name only when userMissionState already holds data whose
        // missionState is SIGN_IN. If getUserMission returns null or has no mission, the plain
        // tracks title is used instead. For example, a SIGN_IN state whose mission has no name
        // still shows the tracks string, and any other state always shows it.
        val data = viewModel.userMissionState.value?.data
        if (data != null && data.missionState == LisaUserMission.MissionState.State.SIGN_IN) {
            val missionId = data.missionId
            val usermission = viewModel.getUserMission(missionId)

            findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.apply {
                this.text = usermission?.mission?.name  ?: getString(R.string.tracks)
            }
        }else{
            findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.apply {
                this.text = getString(R.string.tracks)
            }
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabs)

        // Both listeners are needed. The first moves the tab indicator when the user swipes pages,
        // and the second moves the pager when a tab is tapped. With only one of them, tabs and
        // pages would fall out of step in the other direction.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(pager))
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Position 0 is the remote track list. Any other position gives the incomplete local list,
         * and since getCount is 2, only position 1 reaches that branch.
         */
        override fun getItem(position: Int) = when (position) {
            0 ->  TrackListFragment()
            else ->  IncompleteTrackListFragment()
        }

        override fun getCount() = 2
    }

    /**
     * The toolbar's home/up arrow acts like the back key and returns true, so the event counts as
     * handled. Every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId){
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Lists the tracks held in featureTracks for the active mission. The fragment serves as its
     * own adapter's bind, click and filter listener and as the swipe helper's listener, so all row
     * behaviour is in this class.
     */
    class TrackListFragment : KodeinSupportFragment(),TracksViewAdapter.OnBindViewToObjListener,
        TracksViewAdapter.OnItemClickListener, TracksViewAdapter.OnFilterListener,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

        lateinit var viewModel: TrackListViewModel

        private lateinit var adapter: TracksViewAdapter
        private var isLoadedMissionsAndTracks = false
        private var isAlreadyAuthenticatedUserError = false
        private var actionMode: ActionMode? = null
        private var selectionTracker: SelectionTracker<Long>? = null


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            // Must be assigned first, because the load call, the refresh listener and initObserver
            // below all read viewModel.
            viewModel = with(activity).instance<TrackListViewModel>().value
            val rootView = inflater.inflate(R.layout.fragment_track_list, container, false)

            // The adapter starts empty and is filled only by the featureTracks observer. The same
            // fragment instance is passed as all three listeners.
            adapter = TracksViewAdapter(mutableListOf(), this, this, this)
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.tracklist_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter

            initSwipe(rootView)


           // Tracks are only requested when an active mission id is set. They are skipped if
           // featureTracks already has data, so recreating this view does not start a second load.
           // doAsync keeps loadUserTracks off the main thread.
           if(viewModel.isSetActiveMissionId()) {

                if(viewModel.featureTracks.value?.data == null) {
                    doAsync {
                        viewModel.loadUserTracks()
                    }
                }
           }else{
               // Snackbar on the first child of the activity's content view
               val contentView = (activity!!.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!
               // Without an active mission, a long snackbar offers to open MissionListActivity.
               // The list area is switched to INFO with the noLoginMission text, so the empty list
               // is explained instead of blank.
               val snackbar = Snackbar.make(contentView, R.string.pleaseLoginByMission, Snackbar.LENGTH_LONG)
                   .setAction(R.string.open) {
                       startActivity(Intent(activity, MissionListActivity::class.java))
                   }
               snackbar.show()

               rootView.findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
               rootView.findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).infoImageButton.text = getString(R.string.noLoginMission)
           }

            // Pull-to-refresh only starts refresUserTracks on a background thread. The spinner is
            // stopped by the observer when data or an error arrives, not here.
            rootView.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
                doAsync {
                    viewModel.refresUserTracks()
                }
            }

            // Hides the RecyclerView while the frame shows its loading or error state and shows it
            // again in idle state, so stale rows are never visible under those overlays.
            rootView.findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).stateListener = (object:LoadingStateFrameLayout.OnStateListener{
                override fun onStateError() {
                    rootView.findViewById<RecyclerView>(R.id.tracklist_recycler_view).visibility = View.GONE
                }

                override fun onStateLoading() {
                    rootView.findViewById<RecyclerView>(R.id.tracklist_recycler_view).visibility = View.GONE
                }

                override fun onStateIdle() {
                    rootView.findViewById<RecyclerView>(R.id.tracklist_recycler_view).visibility = View.VISIBLE
                }
            })
            initObserver()

            return rootView
        }

        private fun initObserver(){
            // The wrapper is checked in a fixed order: hasData, then isLoading, then isError. A
            // value matching none of them leaves the UI unchanged. The `!!` on data below assumes
            // hasData() means data is non-null.
            observeIfNotNull(viewModel.featureTracks){
                if(it.hasData()) {
                    requireView().findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
                    val tracks = it.data!!

                    // IDLE was set just above, and an empty list overrides it with INFO and the
                    // contentEmpty text. The adapter is cleared first so rows from a previous load
                    // disappear.
                    if (tracks.isEmpty()) {
                        adapter.updateTrack(mutableListOf())
                        requireView().findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                        requireView().findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).infoImageButton.text = getString(R.string.contentEmpty)

                    }else {

                        // Sorting by creationDate and then reversing gives newest first; for
                        // example, creation dates 1, 3, 2 are shown as 3, 2, 1. creationDate and
                        // trackId are dereferenced with `!!`, so every remote track must have
                        // both. missionId is converted to Long for the mission lookup, and
                        // missionName falls back to an empty string. Remote rows get a state text
                        // and a null workflow.
                        val ret = tracks.sortedBy {
                            it.creationDate
                        }.reversed().map {
                            TrackVo(
                                missionName = viewModel.getUserMission(it.missionId.toLong())?.mission?.name  ?: "",
                                missionId = it.missionId.toLong(),
                                trackId = it.trackId!!,
                                startDate = it.creationDate!!,
                                endDate = it.lastUpdate,
                                state = getString(it.stateRes),
                                workflow = null
                            )
                        }
                        //Update the datalist
                        adapter.updateTrack(ret.toMutableList())
                    }
                } else if (it.isLoading()) {
                    //Primary Loading
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = true
                } else if (it.isError()) {
                    requireView().findViewById<LoadingStateFrameLayout>(R.id.tracklist_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.ERROR)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
                }
            }
        }


        /**
         * Attaches the touch helper to the same recycler view found in rootView, so it must run
         * after inflation. The configuration passes 0 and ItemTouchHelper.LEFT, with this fragment
         * receiving onSwiped.
         */
        private fun initSwipe(rootView: View) {
            val itemTouchHelperCallback = RecyclerItemTouchHelper(
                0,
                ItemTouchHelper.LEFT,
                this
            )
            ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rootView.findViewById<RecyclerView>(R.id.tracklist_recycler_view))
        }


        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
            // do nothing
        }

        /**
         * Each field is set on every bind because RecyclerView reuses row views. The last-update
         * view is therefore hidden explicitly when endDate is null; otherwise a recycled row could
         * keep the date and visibility of an earlier track.
         */
        override fun onBind(adapter: TracksViewAdapter, itemRes: TrackVo, view: View, position: Int) {
            val tvCreateDate = view.findViewById<TextView>(R.id.tv_createdate)
            tvCreateDate.text = DateFormat.LONG.asSimpleDateFormat().formatOrNull(itemRes.startDate)

            if (itemRes.endDate != null) {
                val tvLastUpdate = view.findViewById<TextView>(R.id.tv_lastupdate)
                tvLastUpdate.text = DateFormat.LONG.asSimpleDateFormat().formatOrNull(itemRes.endDate!!)
                tvLastUpdate.visibility = View.VISIBLE
            } else {
                val tvLastUpdate = view.findViewById<TextView>(R.id.tv_lastupdate)
                tvLastUpdate.visibility = View.GONE
            }

            val tvTrackState = view.findViewById<TextView>(R.id.tv_trackstate)
            tvTrackState.text = itemRes.state
        }


        /**
         * Opens NetworkTrackContentActivity with the track id stored under
         * IntentParameters.TrackId.name. The receiving activity has to read the same key.
         */
        override fun onClick(adapter: TracksViewAdapter, itemRes: TrackVo, view: View, position: Int) {
            val intent = Intent(activity, NetworkTrackContentActivity::class.java)
            intent.putExtra(IntentParameters.TrackId.name, itemRes.trackId)
            startActivity(intent)
        }

        override fun onFilder(adapter: TracksViewAdapter, itemRes: TrackVo, charSearch: String): Boolean {
            return false
        }
    }



    /**
     * Lists tracks stored on the device and lets the user select several. The discard and upload
     * buttons act on adapter.selectedIds, and the list is reloaded on every onResume.
     */
    class IncompleteTrackListFragment : KodeinSupportFragment(),SelectTrackViewAdapter.OnBindViewToObjListener,
        SelectTrackViewAdapter.OnItemClickListener, SelectTrackViewAdapter.OnFilterListener {

        lateinit var viewModel: TrackListViewModel

        /**
         * Internal rather than private so that uploadTracks and the button callbacks can share the
         * same adapter and its selection.
         */
        internal lateinit var adapter : SelectTrackViewAdapter

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            viewModel = with(activity).instance<TrackListViewModel>().value
            val rootView = inflater.inflate(R.layout.fragment_incompletetrack_list, container, false)

            adapter = SelectTrackViewAdapter(mutableListOf(),this,this, this)
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.localtrack_list_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter

            // Nothing happens without a selection. On confirmation, deleteLocalTrack receives the
            // whole selection and runs inside the dialog callback, not in doAsync. Each id is then
            // removed from the adapter, and the empty INFO state is shown once itemCount reaches
            // 0. The selection is cleared only after the loop, which still reads selectedIds.
            rootView.findViewById<Button>(R.id.btn_discard).setOnClickListener {
                if(adapter.selectedIds.size > 0){
                    activity?.alert(R.string.confirmMultiDeletion){
                        positiveButton(android.R.string.yes){
                            viewModel.deleteLocalTrack(adapter.selectedIds)
                            adapter.selectedIds.forEach {
                                adapter.removeTrack(it)
                                if(adapter.itemCount == 0){
                                    rootView.findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                                    rootView.findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).infoImageButton.text = getString(R.string.contentEmpty)

                                }
                            }
                            adapter.clearSelectedIds()
                        }
                        negativeButton(android.R.string.no){

                        }
                    }?.show()
                }
            }

            // Same guard and confirmation as discard. The actual upload, its progress dialog and
            // removing rows are handled by uploadTracks.
            rootView.findViewById<Button>(R.id.btn_upload).setOnClickListener {
                if(adapter.selectedIds.size > 0){
                    activity?.alert(R.string.confirmMultiUpload){
                        positiveButton(android.R.string.yes){
                            uploadTracks(adapter.selectedIds)
                        }
                        negativeButton(android.R.string.no){

                        }
                    }?.show()
                }
            }


            initObserver()

            return rootView
        }

        /**
         * Local tracks are reloaded every time the fragment resumes, not only on creation, so
         * returning from another screen shows the current set. The observer then rebuilds the
         * list.
         */
        override fun onResume() {
            super.onResume()
            // Load new datas
            doAsync {
                viewModel.loadLocalTracks()
            }
        }

        private fun initObserver(){
            // An empty list switches to INFO with contentEmpty. A non-empty list switches to IDLE
            // and is sorted by startDate then reversed, newest first; for example, start dates 5,
            // 9, 7 become 9, 7, 5. missionId, startDate and endDate are all dereferenced with
            // `!!`, so every local track needs them. Local rows use uuid as trackId, carry a
            // workflow status text, and have a null state, the reverse of the remote list.
            observeIfNotNull(viewModel.localTrackList){
                if(it.isEmpty()){
                    requireView().findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                    requireView().findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).infoImageButton.text = getString(R.string.contentEmpty)
                }else {

                    requireView().findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)
                    val ret = it.sortedBy {
                        it.startDate
                    }.reversed().map {

                        TrackVo(
                            missionName = viewModel.getUserMission(it.missionId!!)?.mission?.name  ?: "",
                            missionId = it.missionId!!,
                            trackId = it.uuid,
                            startDate = it.startDate!!,
                            endDate = it.endDate!!,
                            state = null,
                            workflow = getString(it.getWorkflowStatusRes())
                        )
                    }
                    //Update the datalist
                    adapter.updateTrack(ret.toMutableList())
                }
            }
        }

        /**
         * Binds mission name, start date, finish date and workflow status. The `!!` on endDate
         * relies on the observer having set endDate for every local row.
         */
        override fun onBind(adapter: SelectTrackViewAdapter, itemRes: TrackVo, view: View, position: Int) {
            val tvMissionName = view.findViewById<TextView>(R.id.tv_missionName)
            tvMissionName.text = itemRes.missionName

            val tvStartDate = view.findViewById<TextView>(R.id.tv_startDate)
            tvStartDate.text = DateFormat.LONG.asSimpleDateFormat().formatOrNull(itemRes.startDate)

            val tvFinishDate = view.findViewById<TextView>(R.id.tv_finishDate)
            tvFinishDate.text = DateFormat.LONG.asSimpleDateFormat().formatOrNull(itemRes.endDate!!)

            val tvWorkflow = view.findViewById<TextView>(R.id.tv_workflowstatus)
            tvWorkflow.text = itemRes.workflow

        }

        override fun onFilder(adapter: SelectTrackViewAdapter, itemRes: TrackVo, charSearch: String): Boolean {
               TODO("not implemented")
        }

        /**
         * Opens LocalTrackContentActivity with the same intent key as the remote list, but the id
         * here is the local track's uuid.
         */
        override fun onClick(adapter: SelectTrackViewAdapter, itemRes: TrackVo, view: View, position: Int) {
            val intent = Intent(activity, LocalTrackContentActivity::class.java)
            intent.putExtra(IntentParameters.TrackId.name, itemRes.trackId)
            startActivity(intent)
        }

        /**
         * Shows an indeterminate progress dialog and calls viewModel.uploadTracks synchronously on
         * a background thread. All view work then goes back to the UI thread through
         * runOnUiThread. On success, the uploaded ids are removed from the adapter, the empty
         * state is shown if no rows remain, the selection is cleared and a success snackbar
         * appears. Otherwise only the dialog is dismissed and an error snackbar is shown.
         */
        internal fun uploadTracks(selectedIds:MutableList<String>){
            var progreessBar = activity?.indeterminateProgressDialog(R.string.loginDataIsBeingChecked)
            progreessBar?.show()
            doAsync {
                val result = viewModel.uploadTracks(selectedIds)
                if(result.hasData()) {
                    // The UI update is chained on activity?, so if the fragment has no activity
                    // when the upload returns, the dialog and list are not touched.
                    activity?.runOnUiThread {
                        progreessBar?.dismiss()
                        selectedIds.forEach {
                            adapter.removeTrack(it)
                            if(adapter.itemCount == 0){
                                requireView().findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.INFO)
                                requireView().findViewById<LoadingStateFrameLayout>(R.id.localtrack_frame_layout_view).infoImageButton.text = getString(R.string.contentEmpty)
                            }
                        }
                        adapter.clearSelectedIds()
                        val contentView = (activity!!.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!
                        val snackbar = Snackbar.make(contentView, R.string.successfulUploadTrack, Snackbar.LENGTH_LONG)
                        snackbar.show()
                    }
                }else{
                    activity?.runOnUiThread {
                        progreessBar?.dismiss()

                        val contentView = (activity!!.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!
                        // Uses the network message from the result when it is present, otherwise
                        // the generic upload error text.
                        val snackbar = Snackbar.make(contentView, result.networkMessage ?: R.string.generalUploadError, Snackbar.LENGTH_LONG)
                        snackbar.show()
                    }
                }

            }
        }

    }

}
