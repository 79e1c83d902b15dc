/*
 * Runs in the background through Anko's doAsync and stores a track whose upload failed in local
 * storage. It then hands over to SaveFailedTrackUiCallback on the UI thread.
 */
package at.torvaria.lisaapp.viewcontroller.map

import at.torvaria.lisaapp.dao.model.TrackCash
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class SaveFailedTrackAsyncTask(val uploadCallback: UploadTrackCallback,
                                        val trackCash: TrackCash): (AnkoAsyncContext<MainActivity>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<MainActivity>) {
        uploadCallback.callback.clickListener.activity.viewModel.saveLocalTrack(trackCash)

        ctx.uiThread(SaveFailedTrackUiCallback(this))
    }
}
