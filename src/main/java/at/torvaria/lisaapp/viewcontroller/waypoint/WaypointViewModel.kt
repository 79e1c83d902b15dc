/*
 * Exposes waypoint editing to the UI by forwarding calls to a WaypointRepository and publishes the
 * waypoint being edited through LiveData. An activity-scoped instance comes from create, which
 * also runs init. Init must run before any other method, because the repository and comment
 * LiveData are lateinit.
 */
package at.torvaria.lisaapp.viewcontroller.waypoint

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.Waypoint
import at.torvaria.lisaapp.repository.WaypointRepository

class WaypointViewModel : ViewModel() {

    lateinit var waypointRepository: WaypointRepository

    /**
     * Receives the waypoint found by loadEditWaypoint; it stays unchanged when the id matches
     * nothing.
     */
    val editWaypoint = MutableLiveData<Waypoint>()
    lateinit var selectedWaypointComment: MutableLiveData<String?>

    companion object {

        fun create(
            activity: FragmentActivity,
            waypointRepository: WaypointRepository,
            prefConfigurationDao: ConfSharedPreferenceDao
        ): WaypointViewModel {
            return ViewModelProviders.of(activity).get(WaypointViewModel::class.java).apply {
                // init runs on every call, so an instance reused for the same activity is rebound
                // to the given repository.
                this.init(
                    waypointRepository,
                    prefConfigurationDao
                )
            }
        }
    }

    fun saveCommentTemplate(comment: String) {
        var comments = waypointRepository.loadWaypointComments().toMutableList()
        // Writes only when the comment is new, so a repeated template is neither duplicated nor
        // saved again.
        if (!comments.contains(comment)) {
            comments.add(comment)
            waypointRepository.saveWaypointComments(comments)
        }
    }

    fun init(
        waypointRepository: WaypointRepository,
        prefConfigurationDao: ConfSharedPreferenceDao
    ) {
        this.waypointRepository = waypointRepository
        selectedWaypointComment = waypointRepository.selectedWaypointComment
    }

    fun saveOrUpdateWaypoint(waypoint: Waypoint) {
        waypointRepository.saveOrUpdateWaypoint(waypoint)
    }

    fun loadEditWaypoint(id: Int) {
        val waypoints = waypointRepository.findWaypointsByIds(listOf(id))
        // postValue allows this to run off the main thread; only the first match is published.
        waypoints.firstOrNull()?.let { wp ->
            editWaypoint.postValue(wp)
        }
    }

    fun deleteWaypoint(id: Int) {
        waypointRepository.deleteWaypoint(id)
    }
}
