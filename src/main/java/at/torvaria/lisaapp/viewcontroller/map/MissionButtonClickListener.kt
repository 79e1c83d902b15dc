/*
 * Handles the mission button on the map. With mission data selected, it binds or starts the
 * location service and, once that is ready, starts buffering positions. Otherwise it prompts the
 * user to open the mission list.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import android.view.ViewGroup
import at.torvaria.lisaapp.R
import com.google.android.material.snackbar.Snackbar

class MissionButtonClickListener(internal val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // Both a present state and hasData() are required, because StartBufferingCallback later
        // reads the mission id from this state.
        if (activity.viewModel.userMissionState.value != null && activity.viewModel.userMissionState.value!!.hasData()) {
            if (activity.serviceConnector.bindOrStartService()) {
                activity.serviceConnector.getServiceAsync(StartBufferingCallback(this))
            } else {
                (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                    Snackbar.make(it, R.string.serviceCanNotStartetErrorInfo, Snackbar.LENGTH_SHORT).show()
                }
            }
        } else {
            // With no mission selected, the snackbar's Open action launches MissionListActivity.
            var launchMissionList: MissionListLauncher = MissionListLauncher(this)
            val snackbar = Snackbar.make((activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!,
                    R.string.noMissionSelected, Snackbar.LENGTH_LONG)
                    .setAction(R.string.open, MissionListClickListener(launchMissionList))

            snackbar.show()
        }
    }
}
