/*
 * Opens TrackListActivity using the main activity, reached through the save-track UI callback, its
 * task, the upload callback and the click listener. It serves as the action of the success
 * snackbar.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.content.Intent
import android.view.View
import at.torvaria.lisaapp.viewcontroller.track.TrackListActivity

internal class TrackListLauncher(val callback: SaveTrackUiCallback)
    : (View) -> Unit {

    override fun invoke(view: View) {
        val intent = Intent(callback.task.uploadCallback.callback.clickListener.activity,
                TrackListActivity::class.java)
        callback.task.uploadCallback.callback.clickListener.activity.startActivity(intent)
    }
}
