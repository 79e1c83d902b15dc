/*
 * Serves as the background step of Anko's doAsync and saves the cached data of a finished non-live
 * track locally. It then queues SaveTrackUiCallback so the views are changed only on the UI
 * thread.
 */
package at.torvaria.lisaapp.viewcontroller.map

import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationService
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class SaveTrackAsyncTask(val uploadCallback: UploadTrackCallback,
                                  val trackCash: BackgroundLocationService.ResultInfo): (AnkoAsyncContext<MainActivity>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<MainActivity>) {
        uploadCallback.callback.clickListener.activity.viewModel.saveLocalTrack(trackCash.cash)

        ctx.uiThread(SaveTrackUiCallback(this))
    }

}
