/*
 * Lists the user's missions in a RecyclerView driven by LiveData from the view model, with
 * pull-to-refresh and a loading-state frame that hides the list while loading or in error. The
 * first load starts on a background thread only when the view model has no mission data yet.
 * Sign-in/out buttons call toggleMissionState off the main thread. The missionState observer then
 * flips the toggled mission's state in the adapter and view model, and signs out the first other
 * signed-in mission it finds. Depending on the isLogin flag, the click handler clears the active
 * mission and its geojson and tracks. Otherwise it sets the mission as active and loads its icons
 * and geojson behind a progress dialog.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.getById
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.view.util.LisaIconManager
import at.torvaria.lisaapp.viewcontroller.myaccount.MyAccountActivity
import at.torvaria.lisaapp.viewcontroller.settings.LoadingStateFrameLayout
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_mission_list.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.uiThread

/**
 * Builds a Snackbar with a ProgressBar inserted as the first child of the snackbar's view, sized
 * to wrap its content and given right gravity. It is returned unshown, so the caller must call
 * show().
 */
fun View.progressSnackbar(@StringRes message : Int, duration : Int = Snackbar.LENGTH_LONG) = Snackbar.make(this,
                                                                                                           message,
                                                                                                           duration).apply {
    (this
            .view as ViewGroup)
            .run {
                addView(ProgressBar(this@progressSnackbar.context), 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                          FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
            }
}

class MissionListActivity : KodeinAppCompatActivity(), MissionsViewAdapter.OnBindViewToObjListener, MissionsViewAdapter.OnItemClickListener, MissionsViewAdapter.OnFilterListener {
    internal val viewModel by with(this as FragmentActivity).instance<MissionListViewModel>()
    lateinit var adapter: MissionsViewAdapter
    /**
     * Guards the authentication snackbar so it is raised at most once per activity instance.
     * Nothing in this class resets it.
     */
    private var isAlreadyAuthenticatedUserError = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission_list)
        // load ui component
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.missions)
        adapter = MissionsViewAdapter(mutableListOf(), this, this, this)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter

        // Skips the load when the view model already holds mission data. The loaded list then
        // arrives through the userMissions observer below.
        if (viewModel.userMissions.value?.data == null) {
            doAsync { viewModel.loadMissions() }
        }
        // Visibility follows the frame's state: the list is hidden while loading or in error and
        // shown only when idle.
        frame_layout_view.stateListener = (object : LoadingStateFrameLayout.OnStateListener {
            override fun onStateError() {
                recycler_view.visibility = View.GONE
            }

            override fun onStateLoading() {
                recycler_view.visibility = View.GONE
            }

            override fun onStateIdle() {
                recycler_view.visibility = View.VISIBLE
            }
        })
        // A pull refreshes on a background thread. The spinner is stopped by the userMissions
        // observer once data or an error arrives.
        pullToRefresh.setOnRefreshListener {
            doAsync {
                viewModel.refreshMissions()
            }
        }
        // prepare observer
        observeIfNotNull(viewModel.authenticatedUser) {
            // Fires only for a pure error: no data, not loading, and not already reported.
            if (!it.hasData() && !it.isLoading() && it.isError() && !isAlreadyAuthenticatedUserError) {
                isAlreadyAuthenticatedUserError = true
                Snackbar
                        .make((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!, R.string.pleaseAuthenticateForUsingApp, Snackbar.LENGTH_LONG)
                        .setAction(R.string.open) {
                            val intent = Intent(this, MyAccountActivity::class.java)
                            startActivity(intent)
                        }.show()
                // Switches the frame to error, which also hides the mission list through the state
                // listener.
                frame_layout_view.switchStateMode(LoadingStateFrameLayout.StateMode.ERROR)
            }
        }

        observeIfNotNull(viewModel.organisations) {
            if (!it.hasData() && !it.isLoading() && it.isError()) {
                // TODO: show error state
            }
        }
        observeIfNotNull(viewModel.userMissions) {
            // Branch order gives data priority. A resource that has data is shown even if it is
            // still loading, and the refresh spinner turns on only while no data exists.
            if (it.hasData()) {
                frame_layout_view.switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)
                pullToRefresh.isRefreshing = false
                // The adapter receives a new mutable copy of the view model's list.
                adapter.updateMission(it.data!!.toMutableList())
            } else if (it.isLoading()) {
                pullToRefresh.isRefreshing = true
            } else if (it.isError()) {
                frame_layout_view.switchStateMode(LoadingStateFrameLayout.StateMode.ERROR)
                pullToRefresh.isRefreshing = false
            }
        }
        observeIfNotNull(viewModel.missionState) {
            if (it.hasData()) {
                // The mission id comes from the server's response, and the list entry with that id
                // is the one whose state is toggled.
                val missionId = it.data!!.missionId
                viewModel.setMissionId(missionId)
                var removeIndex = -1
                var removeSingleIndex = -1
                removeIndex = adapter.itemRes.indexOfFirst {
                    it.mission.id == missionId
                }
                val missionToChange = adapter.itemRes[removeIndex]
                // A mission with no state counts as signed out, so toggling it gives SIGN_IN; it
                // then takes the state the server returned.
                val currentMissionState = missionToChange.state?.missionState
                        ?: LisaUserMission.MissionState.State.SIGN_OUT
                if (currentMissionState == LisaUserMission.MissionState.State.SIGN_OUT) {
                    // A mission with no state object adopts the response object as its state
                    // before being marked SIGN_IN; an existing state object is mutated in place.
                    missionToChange.state = (missionToChange.state ?: it.data!!).apply { missionState = LisaUserMission.MissionState.State.SIGN_IN }
                } else {
                    missionToChange.state?.missionState = LisaUserMission.MissionState.State.SIGN_OUT
                }
                // The change is written to the view model and to the adapter's list, and only that
                // row is redrawn.
                viewModel.replaceUserMission(missionId, missionToChange)
                adapter.itemRes[removeIndex] = missionToChange
                adapter.notifyItemChanged(removeIndex)
                // This search runs after both directions of the toggle. For example, if mission 7
                // was just signed in and mission 3 at index 2 is also SIGN_IN, index 2 is found
                // and mission 3 is signed out. Only the first such match is changed.
                removeSingleIndex = adapter.itemRes.indexOfFirst {
                    // if the mission is signing in ... search for another signed-in mission to sign out
                    it.state?.missionState == LisaUserMission.MissionState.State.SIGN_IN && it.mission.id != missionId
                }
                if (removeSingleIndex != -1) {
                    val singleMissionToChange = adapter.itemRes[removeSingleIndex]
                    singleMissionToChange.state?.missionState = LisaUserMission.MissionState.State.SIGN_OUT
                    viewModel.replaceUserMission(singleMissionToChange.mission.id, singleMissionToChange)
                    adapter.itemRes[removeSingleIndex] = singleMissionToChange
                    adapter.notifyItemChanged(removeSingleIndex)
                }
                // The frame returns to idle after a successful toggle. The error state is shown
                // only when the response is neither loading nor carrying data.
                frame_layout_view.switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)
            } else if(!it.isLoading() && it.isError()) {
                frame_layout_view.switchStateMode(LoadingStateFrameLayout.StateMode.ERROR)
            }
        }

    }

    override fun onFilder(adapter: MissionsViewAdapter, itemRes: LisaUserMission, charSearch: String): Boolean {
        TODO("not implemented")
    }

    @SuppressLint("ResourceAsColor")
    override fun onBind(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int) {
        // Row views are recycled, so every optional field is hidden first and re-shown only for
        // values this mission has.
        view.findViewById<TextView>(R.id.tv_organisationName).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_mission_name).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_mission_startDate).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_mission_description).visibility = View.GONE
        // Reads the organisations' current cached value, so no name is shown if organisations have
        // not loaded yet when the row is bound.
        val organisation = viewModel.organisations.value?.data?.getById(itemRes.mission.ownerOEId)
        if (organisation != null) {
            view.findViewById<TextView>(R.id.tv_organisationName).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_organisationName).text = organisation.name
        }
        itemRes.mission.name?.let {
            view.findViewById<TextView>(R.id.tv_mission_name).text = it
            view.findViewById<TextView>(R.id.tv_mission_name).visibility = View.VISIBLE
        }
        itemRes.mission.description?.let {
            view.findViewById<TextView>(R.id.tv_mission_description).text = it
            view.findViewById<TextView>(R.id.tv_mission_description).visibility = View.VISIBLE
        }

        // A missing state counts as SIGN_OUT, the same default the missionState observer uses.
        val missionState = itemRes.state?.missionState
                ?: LisaUserMission.MissionState.State.SIGN_OUT
        when (missionState) {
            // A signed-in mission gets the green indicator and shows only the logout button; a
            // signed-out one gets the red indicator and only the login button.
            LisaUserMission.MissionState.State.SIGN_IN -> {
                view.findViewById<Button>(R.id.btn_state).background = getComaptDrawable(R.drawable.ic_point_green)
                view.findViewById<Button>(R.id.btn_login).visibility = View.GONE
                view.findViewById<Button>(R.id.btn_logout).visibility = View.VISIBLE
            }
            LisaUserMission.MissionState.State.SIGN_OUT -> {
                view.findViewById<Button>(R.id.btn_state).background = getComaptDrawable(R.drawable.ic_point_red)
                view.findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.btn_logout).visibility = View.GONE
            }
        }
    }

    override fun onClick(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int) {
        val intent = Intent(this, MissionContentActivity::class.java)
        // Passes the mission id that MissionContentActivity reads from its extras to look the
        // mission up.
        intent.putExtra(IntentParameters.MissionId.name, itemRes.mission.id)
        startActivity(intent)
    }

    override fun onLongClick(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int) {

    }

    /**
     * Created in one uiThread block and dismissed in a later one, so it has to live on the
     * activity rather than as a local.
     */
    internal var prog: ProgressDialog? = null

    override fun onLoginInOutClick(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int, isLogin: Boolean) {
        // Runs on a background thread. The view model's toggle, organisation lookup and geojson
        // fetch run here, while dialogs, snackbars and the state saves are posted to the main
        // thread with uiThread.
        doAsync {
            viewModel.toggleMissionState(itemRes.mission.id)
            if(isLogin){
                uiThread {
                    // With isLogin true, the active mission is cleared to -1 and its geojson and
                    // tracks are deleted before the mission's state is saved.
                    viewModel.setActiveMissionId(-1)
                    viewModel.removeGeojson()
                    viewModel.deleteTracks()
                    viewModel.saveUserMissionState(itemRes.state!!)
                }
            } else {
                uiThread {
                    // With isLogin false, a progress dialog is shown and this mission becomes the
                    // active one before its state is saved. The dialog stays up until the geojson
                    // step below finishes.
                    prog = indeterminateProgressDialog(R.string.loadingMissionData)
                    prog!!.show()
                    viewModel.setActiveMissionId(itemRes.mission.id)
                    viewModel.saveUserMissionState(itemRes.state!!)
                }
                val organisation = viewModel.getOrganisationById(itemRes.mission.ownerOEId)
                if(organisation != null) {
                    // Icons are initialised from the organisation's icon path, or from the base
                    // image URL resource when that path is null. They are skipped when no
                    // organisation is found.
                    LisaIconManager.initializeIcons(organisation.iconPath ?: getString(R.string.baseurl_image), this@MissionListActivity, organisation.icons)
                }
                val geoJsonData = viewModel.getGeojson(itemRes.mission.id)
                // Success needs a non-null geojson result that has data. In every other case the
                // dialog is dismissed and the load-error snackbar is shown instead.
                if (geoJsonData != null && geoJsonData.hasData()) {
                    uiThread {
                        prog?.dismiss()
                        // Both snackbars are anchored to the content view's first child and are
                        // skipped if that child is absent.
                        val snack = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                            Snackbar
                                    .make(it, R.string.successLoadingMissionData, Snackbar.LENGTH_SHORT)
                                    .apply { show() }
                        }
                        snack?.show()
                    }
                } else {
                    uiThread {
                        prog?.dismiss()

                        val snack = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                            Snackbar
                                    .make(it, R.string.error_load_geojson, Snackbar.LENGTH_SHORT)
                                    .apply { show() }
                        }
                        snack?.show()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The Up arrow acts like Back. Any other item falls through to the superclass.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
