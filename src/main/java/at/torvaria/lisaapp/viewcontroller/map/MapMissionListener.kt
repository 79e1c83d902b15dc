/*
 * Handles a click by reading the view model's current mission state and the map's last location.
 * It then either starts the waypoint screen with the mission id and location as extras, or shows a
 * long snackbar saying what is missing.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.view.map.LisaMapView
import at.torvaria.lisaapp.viewcontroller.mission.MissionListActivity
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointContentActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Opens the waypoint screen for the signed-in mission, otherwise points the user to the mission list
 */
class MapMissionListener(private val activity: MainActivity) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // The value must be non-null, hold data and be in SIGN_IN, compared by identity. Any other
        // case, including a still-loading state, gets the no-mission snackbar, whose Open action
        // starts the mission list.
        if (activity.viewModel.userMissionState.value != null
                && activity.viewModel.userMissionState.value!!.hasData()
                && activity.viewModel.userMissionState.value!!.data!!.missionState === LisaUserMission.MissionState.State.SIGN_IN)
        {
            val intent = Intent(activity, WaypointContentActivity::class.java)
            intent.putExtra(IntentParameters.MissionId.name,
                    activity.viewModel.userMissionState.value!!.data!!.missionId)
            // The location comes from the map view, not the view model. If it is null, the screen
            // is not opened and a waypoint-location snackbar appears instead.
            val location = activity.findViewById<LisaMapView>(R.id.mapView).getLastLocation()
            if (location != null)
            {
                intent.putExtra(IntentParameters.WaypointPosition.name, location)
                activity.startActivity(intent)
            } else
                Snackbar
                        .make((activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!
                                , R.string.waypointLocationRequired
                                , Snackbar.LENGTH_LONG)
                        .show()
        } else
            Snackbar
                    .make((activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!
                            , R.string.noMissionSelected
                            , Snackbar.LENGTH_LONG)
                    .setAction(R.string.open) { activity.startActivity(Intent(activity, MissionListActivity::class.java)) }
                    .show()
    }
}
