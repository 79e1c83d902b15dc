/*
 * Receives the outcome of ending a track from the location service. On completion, a live track
 * has been uploaded, so only a message is shown, while a non-live track is saved locally in the
 * background. On failure, any returned track is saved locally. Every path resets the start/stop
 * button, unbinds the service and removes the live position from the map.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import android.view.ViewGroup
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationService
import at.torvaria.lisaapp.view.map.LisaMapView
import com.google.android.material.snackbar.Snackbar
import org.jetbrains.anko.doAsync

internal class UploadTrackCallback(internal val callback: TrackStopServiceCallback)
    : BackgroundLocationService.UploadLivePointCallback {

    override fun onComplete(trackCash: BackgroundLocationService.ResultInfo) {
        // The button is reset first, so it shows the stopped state whichever branch follows.
        callback.clickListener.activity.swichTrackStartStopButton(false)
        if (trackCash.isLiveTracking) {
            callback.clickListener.activity.progUploadTrack?.dismiss()
            (callback.clickListener.activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                Snackbar.make(it, R.string.successfulUploadTrack, Snackbar.LENGTH_LONG).show()
            }
        } else {
            Unit.let {
                // The save runs off the UI thread. This success snackbar is shown right after the
                // save is queued, and SaveTrackUiCallback shows another one once saving is done.
                callback.clickListener.activity.doAsync(null, SaveTrackAsyncTask(this, trackCash))
                (callback.clickListener.activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                    Snackbar.make(it, R.string.successfulSaveTrack, Snackbar.LENGTH_LONG).show()
                }
            }
        }
        callback.clickListener.activity.serviceConnector.unbindService()
        callback.clickListener.activity.findViewById<LisaMapView>(R.id.mapView).deleteLivePosition()
    }

    override fun onFailure(trackCash: TrackCash?) {
        Unit.let {
            // With no track there is nothing to save, so only the error is shown. Otherwise
            // SaveFailedTrackUiCallback reports after the local save.
            if (trackCash != null) {
                callback.clickListener.activity.doAsync(null, SaveFailedTrackAsyncTask(this, trackCash))
            } else {
                callback.clickListener.activity.progUploadTrack?.dismiss()
                (callback.clickListener.activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                    Snackbar.make(it, R.string.errorByUploadTrack, Snackbar.LENGTH_LONG).show()
                }
            }
        }
        callback.clickListener.activity.swichTrackStartStopButton(false)
        callback.clickListener.activity.serviceConnector.unbindService()
        callback.clickListener.activity.findViewById<LisaMapView>(R.id.mapView).deleteLivePosition()
    }
}
