/*
 * Runs with a ready map and style and replaces everything a LisaMapView shows with the given
 * LisaFeature list. On the main dispatcher it empties the clustered-marker, polyline and polygon
 * bundles. On an IO context, while holding the view's shared lock, it then sorts each model by
 * geometry into the matching bundle, keyed by its id, and loads marker bitmaps. Back on main it
 * pushes images, refreshes the three bundles and runs the callback.
 */
package at.torvaria.lisaapp.view.map

import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.CLUSTERED_MARKER
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.POLYGONE
import at.torvaria.lisaapp.view.map.LisaMapView.MapboxBundleItentification.POLYLINE
import at.torvaria.lisaapp.view.map.bundle.ClusteredMarkerMapboxBundle
import at.torvaria.lisaapp.view.map.bundle.LisaMapboxBundle
import at.torvaria.mapboxlibrary.extenstion.isLineString
import at.torvaria.mapboxlibrary.extenstion.isPoint
import at.torvaria.mapboxlibrary.extenstion.isPolygon

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShowLisaFeaturesLambda(
    private val view: LisaMapView,
    private val collection: List<LisaFeature>,
    private val callback : () -> Unit
) : (MapboxMap, Style) -> Unit {
    override fun invoke(mapboxMap: MapboxMap, style: Style) {
        // invoke returns right after launching, so the map updates asynchronously within the
        // view's scope.
        view.scope.launch(Dispatchers.Main) {

            (view.mapboxBundleList!!.mapboxBundleList[CLUSTERED_MARKER] as? ClusteredMarkerMapboxBundle)?.clear()
            (view.mapboxBundleList!!.mapboxBundleList[POLYLINE] as? LisaMapboxBundle)?.clear()
            (view.mapboxBundleList!!.mapboxBundleList[POLYGONE] as? LisaMapboxBundle)?.clear()

            // withContext suspends until the whole loop ends, so updateImage below sees every
            // bitmap added to view.images.
            withContext(view.scope.coroutineContext + Dispatchers.IO) {
                // The lock is held across the entire loop, including the bitmap loading.
                view.sharedCounterLock.lock()
                collection.forEach { model ->
                    view.configInfoWindow(model)
                    val index = model.id.toString()
                    // A model whose geometry matches none of the three checks still gets its info
                    // window configured but lands in no bundle.
                    when {
                        model.feature.isPoint() -> {
                            // This falls back to the default marker key when getIconBitmap returns
                            // null. On success the key becomes "gs-marker-" plus the pair's first
                            // value, and the bitmap is stored under it.
                            var icon = view.defaultIconMarkerKey
                            view.lisaIconManager.getIconBitmap(model.icon, 100, 100)?.let {
                                icon = "gs-marker-${it.first}"
                                view.images[icon] = it.second
                            }
                            // This is set before getAsSuitableLisaFeature, which never touches
                            // lisa-icon-image, so the chosen key survives the conversion.
                            model.feature.addStringProperty("lisa-icon-image", icon)
                            (view.mapboxBundleList!!.mapboxBundleList[CLUSTERED_MARKER] as? ClusteredMarkerMapboxBundle)?.put(
                                index,
                                model.feature.getAsSuitableLisaFeature()
                            )
                        }
                        model.feature.isLineString() -> {
                            (view.mapboxBundleList!!.mapboxBundleList[POLYLINE] as? LisaMapboxBundle)?.put(
                                index,
                                model.feature.getAsSuitableLisaFeature()
                            )
                        }
                        model.feature.isPolygon() -> {
                            (view.mapboxBundleList!!.mapboxBundleList[POLYGONE] as? LisaMapboxBundle)?.put(
                                index,
                                model.feature.getAsSuitableLisaFeature()
                            )
                        }
                    }
                }
                view.sharedCounterLock.unlock()
            }
            // This runs on main after the IO block, so all newly collected images are pushed
            // before the bundles refresh.
            view.updateImage()
            view.mapboxBundleList?.update(CLUSTERED_MARKER)
            view.mapboxBundleList?.update(POLYLINE)
            view.mapboxBundleList?.update(POLYGONE)

            // The callback runs only after all three bundles have been refreshed.
            callback()
        }
    }
}
