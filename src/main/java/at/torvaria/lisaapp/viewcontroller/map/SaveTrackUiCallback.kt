/*
 * Runs on the UI thread once a non-live track has been saved locally. It closes the upload
 * progress dialog and shows a success snackbar whose Open action starts the track list.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import android.view.ViewGroup
import at.torvaria.lisaapp.R
import com.google.android.material.snackbar.Snackbar

internal class SaveTrackUiCallback(val task: SaveTrackAsyncTask): (MainActivity) -> Unit {
    override fun invoke(activity: MainActivity) {
        task.uploadCallback.callback.clickListener.activity.progUploadTrack?.dismiss()
        var launcher: TrackListLauncher = TrackListLauncher(this)
        // The snackbar anchors to the first child of the content view, so that child must exist.
        val snackbar = Snackbar.make((task.uploadCallback.callback.clickListener.activity
                .findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!,
                R.string.successfulSaveTrack, Snackbar.LENGTH_LONG)
                .setAction(R.string.open, SaveTrackSnackbarClickListener(launcher))
        snackbar.show()
    }

}
