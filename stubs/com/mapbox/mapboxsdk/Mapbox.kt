// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), a native OpenGL renderer that can't load on
// the JVM: a plain model of the map with nothing drawn. This file: the SDK's entry point.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor(val accessToken: String?) {
    companion object {
        private var instance: Mapbox? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, accessToken: String?): Mapbox =
            instance?.takeIf { it.accessToken == accessToken } ?: Mapbox(accessToken).also { instance = it }
    }
}
