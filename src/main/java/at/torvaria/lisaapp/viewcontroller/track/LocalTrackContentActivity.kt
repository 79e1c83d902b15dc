/*
 * Shows one locally stored track. It reads a track id from the launching intent and looks up the
 * track's map feature and its record through the injected TrackContentViewModel. The line is drawn
 * on a Mapbox map with gestures off and the camera fitted to its extent, and the status and
 * optional dates are listed in a key-value recycler view. Each activity lifecycle callback is
 * forwarded to mapView. If the extras, id, feature or record is missing, onCreate returns early
 * and leaves the map and list unpopulated.
 */
package at.torvaria.lisaapp.viewcontroller.track

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.viewcontroller.mission.KeyValueViewAdapter
import at.torvaria.mapboxlibrary.extenstion.isLineString
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.with
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.turf.TurfMeasurement
import kotlinx.android.synthetic.main.track_content.*

class LocalTrackContentActivity : KodeinAppCompatActivity() {
    private lateinit var toolbar: Toolbar
    lateinit var collapsingToolbar: CollapsingToolbarLayout

    private val viewModel by with(this as FragmentActivity).instance<TrackContentViewModel>()

    lateinit var adapter: KeyValueViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.track_content)
        val context = this

        // The SDK is set up with the access token before mapView.onCreate, so the view has it when
        // it creates its map.
        Mapbox.getInstance(context, getString(R.string.mapbox_access_token))
        mapView.onCreate(savedInstanceState)

        toolbar = findViewById(R.id.htab_toolbar)
        collapsingToolbar = findViewById(R.id.htab_collapse_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        collapsingToolbar.title = ""

        val extras = intent.extras
        if (extras != null) {
            // Each elvis return ends onCreate quietly; the layout is already set, so an empty
            // screen remains.
            val trackId = extras.getString(IntentParameters.TrackId.name) ?: return
            var trackFeature = viewModel.getLocalTrackFeatureById(trackId) ?: return
            val localtrack = viewModel.getLocalTrackById(trackId) ?: return
            // Only LineString features get a camera fit; other geometries are still drawn below,
            // with the default camera.
            if (trackFeature.feature.isLineString()) {
                val fitFeature = trackFeature.feature
                val line = fitFeature.geometry() as LineString
                // Turf returns the box as [west, south, east, north], that is min longitude, min
                // latitude, max longitude, max latitude.
                val bbox = TurfMeasurement.bbox(line)
                mapView.getMapAsync { mapbox ->
                    // the map only presents the whole track
                    mapbox.uiSettings.isZoomGesturesEnabled = false
                    mapbox.uiSettings.isScrollGesturesEnabled = false
                    // left is the north-east corner and right the south-west corner, so distanceTo
                    // measures the box diagonal in meters.
                    val left = LatLng(bbox[3], bbox[2])
                    val right = LatLng(bbox[1], bbox[0])
                    val distance = left.distanceTo(right)
                    // Fitting a tiny box would zoom in too far, so the camera centres on the
                    // midpoint at zoom 16 instead. Example: bbox [16.0, 48.0, 16.0001, 48.0001]
                    // has a diagonal of about 13 m and centres at (48.00005, 16.00005).
                    if (distance < 20) {
                        val zoomFitLatLng = LatLng((bbox[3] + bbox[1]) * .5, (bbox[2] + bbox[0]) * .5)
                        mapbox.easeCamera(
                                com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(
                                        zoomFitLatLng,
                                        16.0
                                ))
                    } else {
                        val boundingBox = LatLngBounds.Builder()
                                .include(left)
                                .include(right)
                                .build()
                        // The padding values are left, top, right and bottom in pixels, so the
                        // bottom keeps a wider margin.
                        mapbox.easeCamera(
                                com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(
                                        boundingBox,
                                        100,
                                        100,
                                        100,
                                        200
                                ))
                    }
                }

            }

            // The track is drawn whatever its geometry type; the callback only logs.
            mapView.showTrackFeatures(listOf(trackFeature), {
                Log.i("mapView", "showTrackFeatures")
            })

            val dataSet = ArrayList<Pair<String, String>>()

            // The status row is always first; each date row is added only when its date is
            // non-null, so the list holds one to three rows.
            dataSet.add(Pair(getString(R.string.localtrack_status), getString(localtrack.getWorkflowStatusRes())))

            // The !! relies on formatOrNull giving a string for every non-null date.
            localtrack.startDate?.let { startDate ->
                dataSet.add(Pair(getString(R.string.localtrack_startdate), DateFormat.LONG.asSimpleDateFormat().formatOrNull(startDate)!!))
            }
            localtrack.endDate?.let { endDate ->
                dataSet.add(Pair(getString(R.string.localtrack_enddate), DateFormat.LONG.asSimpleDateFormat().formatOrNull(endDate)!!))
            }

            adapter = KeyValueViewAdapter(dataSet)
            // The rows are display-only, so clicks are ignored.
            adapter.itemClickListener = (object : KeyValueViewAdapter.OnItemClickListener {
                override fun onClick(adapter: KeyValueViewAdapter, itemRes: Pair<String, String>, view: View, position: Int) {
                    //nothing to do here
                }
            })

            recycler_view_keyValue.layoutManager = LinearLayoutManager(context)
            recycler_view_keyValue.adapter = adapter

        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    // Teardown callbacks call mapView before super, while setup callbacks call it after super.
    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}
