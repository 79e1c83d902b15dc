/*
 * Runs on the UI thread after the track from a failed upload has been saved locally. It closes the
 * upload progress dialog and shows a missing-connection snackbar whose Open action leads to the
 * track list.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import android.view.ViewGroup
import at.torvaria.lisaapp.R
import com.google.android.material.snackbar.Snackbar

internal class SaveFailedTrackUiCallback(val task: SaveFailedTrackAsyncTask): (MainActivity) -> Unit {
    override fun invoke(activity: MainActivity) {
        // The progress dialog reference is nullable, so when it is null no dismissal happens.
        task.uploadCallback.callback.clickListener.activity.progUploadTrack?.dismiss()
        var cause: FailedTrackListLauncher = FailedTrackListLauncher(this)
        val snackbar = Snackbar.make((task.uploadCallback.callback.clickListener.activity
                .findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!,
                R.string.missingInternetConnectionUploadTrack, Snackbar.LENGTH_LONG)
                .setAction(R.string.open, FailedTrackSnackbarClickListener(cause))
        snackbar.show()
    }
}
