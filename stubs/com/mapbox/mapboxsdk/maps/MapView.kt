// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.maps), a native renderer that can't load on
// the JVM: the map view is a plain FrameLayout that hands over its one MapboxMap and turns a tap into a map click.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(mapboxMap: MapboxMap)
}

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val mapboxMap by lazy { MapboxMap(this) }
    private val mainHandler = Handler(Looper.getMainLooper())
    private var destroyed = false

    /** Hands over the map on the main thread, as the real view does once its renderer is ready. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        mainHandler.post { if (!destroyed) callback.onMapReady(mapboxMap) }
    }

    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onLowMemory() {}
    open fun onSaveInstanceState(outState: Bundle) {}

    open fun onDestroy() {
        destroyed = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            mapboxMap.click(mapboxMap.projection.fromScreenLocation(PointF(event.x, event.y)))
        }
        return true
    }
}
