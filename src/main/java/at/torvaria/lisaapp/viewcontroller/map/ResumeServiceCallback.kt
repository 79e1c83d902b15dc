package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import android.widget.ProgressBar
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.TrackFeature
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import at.torvaria.lisaapp.view.map.LisaMapView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * If the background service is buffering positions, shows the current track
 * of the service in the map and loads its first section from the view model.
 */
internal class ResumeServiceCallback(private val activity: MainActivity) : BackgroundLocationServiceConnector.OnServiceReadyCallback {
    override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
        // The start/stop button mirrors whether the service is still buffering positions.
        activity.swichTrackStartStopButton(service.doBufferPositions())
        if (service.doBufferPositions()) {
            activity.swichTrackStartStopButton(true)
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Relies on the service having a current track whenever it buffers; a null track
            // throws here.
            val currentTrack = service.getCurrentTrack()!!

            // current session exist at the background service, so show it in the map
            // first update the ui with the data coming from the background service
            activity.updateTrackInfo(currentTrack.info, service.getLastLocation())
            // The live position is deleted before the cached locations are added, so the map shows
            // only the service's buffered points.
            activity.findViewById<LisaMapView>(R.id.mapView).deleteLivePosition()
            activity.findViewById<LisaMapView>(R.id.mapView).addLivePointLocationServiceCash(currentTrack.locations.toList())
            activity.findViewById<LisaMapView>(R.id.mapView).showLivePoint()

            // Try to recover the first section from network data
            doAsync {
                // The network lookup runs off the UI thread; all view changes go through uiThread.
                val firstSection = activity.viewModel.getFirstSectionLivePosition(currentTrack.info.uuid)
                uiThread {
                    // Only the first feature is drawn; without one nothing is added, and the
                    // progress bar is hidden either way.
                    firstSection?.data?.firstOrNull()?.let {
                        activity.findViewById<LisaMapView>(R.id.mapView).addLivePointNetworktrack(TrackFeature(it.feature))
                        activity.findViewById<LisaMapView>(R.id.mapView).showLivePoint()
                    }
                    activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }
        }
    }
}
