/*
 * Holds the state of the waypoint list screen. It loads NEW waypoints into LiveData with the most
 * recently edited first, deletes waypoints by id, and uploads chosen waypoints once a JWT is
 * available. create gets the activity-scoped instance and calls init. The repositories are
 * lateinit, so init must run before loadWaypoints, deleteWaypoints or uploadWaypoints.
 */
package at.torvaria.lisaapp.viewcontroller.waypoint

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.WaypointRepository
import at.torvaria.lisaapp.repository.WaypointUploadListener

class WaypointListViewModel : ViewModel() {

    companion object {
        fun create(activity: FragmentActivity, prefDao: ConfSharedPreferenceDao, waypointRepository: WaypointRepository, authenticationRepository: AuthenticationRepository): WaypointListViewModel {
            // ViewModelProviders.of(activity) returns the same instance for as long as the
            // activity's store lives. As a result, every call to create runs init again and
            // rebinds the repositories.
            val missionSelectionViewModel = ViewModelProviders.of(activity).get(WaypointListViewModel::class.java)
            missionSelectionViewModel.init(prefDao, waypointRepository, authenticationRepository)
            return missionSelectionViewModel
        }
    }

    val waypointList: MutableLiveData<List<Waypoint>> = MutableLiveData()
    val editWaypoint: MutableLiveData<Waypoint> = MutableLiveData()

    lateinit var context: Context
    lateinit var prefDao: ConfSharedPreferenceDao
    lateinit var waypointRepository: WaypointRepository
    private lateinit var authenticationRepository: AuthenticationRepository
    lateinit var authenticatedUser: MutableLiveData<NetworkBoundData<LisaJWT>>

    fun init(prefDao: ConfSharedPreferenceDao, waypointRepository: WaypointRepository, authenticationRepository: AuthenticationRepository) {
        this.waypointRepository = waypointRepository
        this.authenticationRepository = authenticationRepository
        this.prefDao = prefDao
        this.authenticatedUser = authenticationRepository.authenticatedUser
    }

    /**
     * Sorts descending by editDate, so the newest edit comes first. postValue lets this run off
     * the main thread, and observers get the list later on the main thread. The list is also
     * returned for callers that need it at once.
     */
    fun loadWaypoints(): List<Waypoint> {
        val waypointsWithStatus = waypointRepository.findWaypointsWithStatus(Waypoint.WorkflowStatus.NEW)
        val list = waypointsWithStatus.sortedByDescending { it.editDate }
        waypointList.postValue(list)
        return list
    }

    /**
     * Deletes ids one at a time through the repository. waypointList is not updated here.
     */
    fun deleteWaypoints(ids: List<Int>) {
        ids.forEach {
            waypointRepository.deleteWaypoint(it)
        }
    }

    /**
     * If the JWT has no data, this returns an ERROR result with the authentication message and
     * never calls the waypoint repository. Otherwise it loads the waypoints with the given ids and
     * passes them, with the token, to the repository upload. The result and the listener callbacks
     * come from the repository.
     */
    fun uploadWaypoints(waypoints: List<Int>, listener: WaypointUploadListener): NetworkBoundData<List<Waypoint>?> {
        val jwt = authenticationRepository.getJWT()

        if (jwt.data == null) {
            return NetworkBoundData(
                    networkMessage = R.string.pleaseAuthenticateForUsingApp,
                    networkStatus = LoadingStatus.ERROR
            )
        } else {
            val list = waypointRepository.findWaypointsByIds(waypoints)
            return waypointRepository.uploadWaypoints(jwt.data!!.jwt, list, listener)
        }
    }
}
