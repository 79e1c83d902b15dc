/*
 * A no-argument callback that writes one info log line each time it runs.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.util.Log

object GeoJsonLoadingLog : () -> Unit
{
    override fun invoke()
    {
        Log.i("info", "geojsonByMission is loading")
    }
}
