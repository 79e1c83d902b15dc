/*
 * Runs when the location service is ready after a mission button click. It starts buffering
 * positions for the selected mission, shows the current track info and updates the start/stop
 * button.
 */
package at.torvaria.lisaapp.viewcontroller.map

import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector

internal class StartBufferingCallback(private val listener: MissionButtonClickListener)
    : BackgroundLocationServiceConnector.OnServiceReadyCallback {

    override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
        // Expects the mission state and its data to be set, which MissionButtonClickListener
        // checks before it binds the service.
        service.startBufferingPositions(listener.activity.viewModel.userMissionState.value!!
                .data!!.missionId, listener.activity.viewModel.isLivetracking())

        service.getCurrentTrackInfo()?.let { listener.activity.updateTrackInfo(it, service.getLastLocation()) }

        listener.activity.swichTrackStartStopButton(service.doBufferPositions())
    }
}
