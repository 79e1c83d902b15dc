// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.annotations), a native renderer that can't load
// on the JVM: the marker type of the info-window listener and the callout layout with its arrow.
package com.mapbox.mapboxsdk.annotations

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class Marker

class BubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var arrowPosition = 0f
        private set

    fun setArrowPosition(arrowPosition: Float) = apply { this.arrowPosition = arrowPosition }
}
