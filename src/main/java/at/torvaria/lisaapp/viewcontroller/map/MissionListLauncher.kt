/*
 * Starts MissionListActivity from the main activity held by the mission button listener. It serves
 * as the action of the no-mission snackbar.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.content.Intent
import android.view.View
import at.torvaria.lisaapp.viewcontroller.mission.MissionListActivity

internal class MissionListLauncher(private val listener: MissionButtonClickListener)
    : (View) -> Unit {

    override fun invoke(view: View) {
        var intent: Intent = Intent(listener.activity, MissionListActivity::class.java)
        listener.activity.startActivity(intent)
    }
}
