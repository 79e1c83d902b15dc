/*
 * Shows a single network track. The track id is read from the intent extras, and the injected view
 * model turns it into a feature and its user mission. The map is framed on the track's bounding
 * box and the track is drawn on it. A key/value list shows the track's start and last-update
 * dates. The lifecycle overrides forward each activity event to mapView, so the map's state
 * follows the activity.
 */
package at.torvaria.lisaapp.viewcontroller.track

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.viewcontroller.mission.KeyValueViewAdapter
import at.torvaria.mapboxlibrary.extenstion.isLineString
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.turf.TurfMeasurement

import kotlinx.android.synthetic.main.track_content.*

import kotlin.collections.listOf

class NetworkTrackContentActivity : KodeinAppCompatActivity() {


    /**
     * Resolved lazily from Kodein, with this activity passed as a FragmentActivity argument to the
     * binding.
     */
    private val viewModel: TrackContentViewModel by with(this as FragmentActivity).instance()

    private lateinit var toolbar: Toolbar
    lateinit var collapsingToolbar: CollapsingToolbarLayout
    lateinit var adapter: KeyValueViewAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.track_content)

        val context = this
        Mapbox.getInstance(context, getString(R.string.mapbox_access_token))
        // Passing savedInstanceState lets the map restore its state. The later lifecycle forwards
        // in this class rely on this first call.
        mapView.onCreate(savedInstanceState)

        toolbar = findViewById(R.id.htab_toolbar)
        collapsingToolbar = findViewById(R.id.htab_collapse_toolbar)

        setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The collapsing layout's title is cleared, and the mission name is set on the action bar
        // further down.
        collapsingToolbar.title = ""

        // Each step of this let chain stops silently on null: no extras, no id, an unknown feature
        // or a missing mission. The layout then stays empty and no adapter is set.
        intent.extras?.let {
            it.getString(IntentParameters.TrackId.name)?.let { trackId ->
                viewModel.getFeatureById(trackId)?.let { feature ->
                    viewModel.getUserMission(feature.missionId.toLong())?.let { userMission ->
                        if (feature.feature.isLineString()) {
                            // Turf returns the box as [west, south, east, north] in
                            // longitude/latitude. Index pairs (1,0) are therefore the south-west
                            // corner and (3,2) the north-east corner.
                            val bbox = TurfMeasurement.bbox(feature.feature.geometry() as LineString)
                            mapView.getMapAsync {
                                // Zoom and scroll gestures are off, so the framing chosen below
                                // stays fixed.
                                it.uiSettings.isZoomGesturesEnabled = false
                                it.uiSettings.isScrollGesturesEnabled = false
                                // Very short tracks are centered with a fixed zoom instead of fitting the bounds
                                val length = LatLng(bbox[3], bbox[2]).distanceTo(LatLng(bbox[1], bbox[0]))
                                // length is the box diagonal in metres. For example, a track whose
                                // box diagonal is 12 m is below 20, so it is centred at zoom 16. A
                                // 500 m diagonal is fitted to the bounds instead.
                                if (length < 20) {
                                    // The centre is the midpoint of south/north and of west/east.
                                    // For example, latitudes 48.0 and 48.0002 give 48.0001.
                                    it.easeCamera(CameraUpdateFactory.newLatLngZoom(LatLng((bbox[3] + bbox[1]) / 2.0, (bbox[2] + bbox[0]) / 2.0), 16.0))
                                } else {
                                    // The padding is left 100, top 100, right 100 and bottom 200
                                    // pixels. The larger bottom padding lifts the track above the
                                    // lower edge.
                                    it.easeCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder()
                                            .include(LatLng(bbox[1], bbox[0]))
                                            .include(LatLng(bbox[3], bbox[2]))
                                            .build(), 100, 100, 100, 200))
                                }
                            }
                        }
                        // The feature is drawn whatever its geometry type. Only line strings get
                        // the camera framing above.
                        mapView.showTrackFeatures(listOf(feature))
                        {
                            Log.i("mapView", "showTrackFeatures")
                        }
                        userMission.mission.name?.let {
                            supportActionBar?.title = it
                        }
                        val list = mutableListOf<Pair<String, String>>()

                        // A row is added only when its date is non-null, so the list may end up
                        // with zero, one or two rows. The !! turns a null formatting result into a
                        // NullPointerException.
                        feature.creationDate?.let {
                            list += getString(R.string.localtrack_startdate) to
                                    DateFormat.LONG.asSimpleDateFormat().formatOrNull(it)!!
                        }
                        feature.lastUpdate?.let {
                            list += getString(R.string.track_lastupdate) to
                                    DateFormat.LONG.asSimpleDateFormat().formatOrNull(it)!!
                        }
                        adapter = KeyValueViewAdapter(list)
                        adapter.itemClickListener = object : KeyValueViewAdapter.OnItemClickListener {
                            override fun onClick(adapter: KeyValueViewAdapter, itemRes: Pair<String, String>, view: View, position: Int) {
                            }
                        }
                        // context is this activity, captured earlier so it can be used inside the
                        // lambdas.
                        recycler_view_keyValue.layoutManager = LinearLayoutManager(context)
                        recycler_view_keyValue.adapter = adapter
                    }
                }
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
            when (item?.itemId) {
                // The home/up arrow acts like the back button and consumes the event.
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> {
                    super.onOptionsItemSelected(item)
                }
            }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    /**
     * On the stopping path, the map is told before super runs. On the starting path, it is told
     * after super.
     */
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
