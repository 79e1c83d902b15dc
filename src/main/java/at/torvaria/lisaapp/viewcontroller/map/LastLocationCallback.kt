/*
 * Feeds each location-engine result into the map while a track is active: when the background
 * service is ready and reports current track info, the location is appended to the live point, the
 * live point is shown and the activity's track info is updated. Failures are ignored.
 */
package at.torvaria.lisaapp.viewcontroller.map

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import at.torvaria.lisaapp.view.map.LisaMapView
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineResult

/**
 * SUCCESS -> if a new location update was coming in
 */
internal class LastLocationCallback(private val activity: MainActivity) : LocationEngineCallback<LocationEngineResult> {

    override fun onSuccess(result: LocationEngineResult) {
        // A result with no last location returns before the service is requested.
        val location = result.lastLocation ?: return
        // The map updates run only once the connector hands over the service.
        activity.serviceConnector.getServiceAsync(object : BackgroundLocationServiceConnector.OnServiceReadyCallback {
            override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
                val currentTrackInfo = service.getCurrentTrackInfo()
                // With null track info the location is dropped and nothing changes.
                if (currentTrackInfo != null) {
                    // add location to live point
                    activity.findViewById<LisaMapView>(R.id.mapView).appendLivePointCurrentPosition(location)

                    // show live point again
                    activity.findViewById<LisaMapView>(R.id.mapView).showLivePoint()

                    // update gui
                    activity.updateTrackInfo(currentTrackInfo, location)
                }
            }
        })
    }

    /**
     * nothing sensible to do here
     */
    override fun onFailure(exception: Exception) {}
}
