package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * the listener calls the upload procedure of the service.
 * The track that is uploaded is the one that was currently buffered.
 */
internal class UploadTrackClickListener(internal val activity: MainActivity) : View.OnClickListener {
    /**
     * The service is reached asynchronously, so nothing happens until the service connector
     * reports it ready.
     */
    override fun onClick(v: View?) {
        activity.serviceConnector.getServiceAsync(object : BackgroundLocationServiceConnector.OnServiceReadyCallback {
            override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
                activity.progUploadTrack = activity.indeterminateProgressDialog(R.string.uploadTrackInfo)
                activity.progUploadTrack!!.show()
                // Stopping the buffering is what starts the upload here, and UploadTrackCallback
                // receives the outcome.
                service.stopBufferingPositions(UploadTrackCallback(TrackStopServiceCallback(this@UploadTrackClickListener)))
            }
        })
    }
}

/**
 * Hands the click listener, and through it the activity, to UploadTrackCallback.
 */
internal class TrackStopServiceCallback(val clickListener: UploadTrackClickListener)
