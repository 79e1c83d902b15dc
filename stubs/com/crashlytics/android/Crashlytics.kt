// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves: what the app reports goes to the
// Android log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun logException(throwable: Throwable?) {
        Log.e(TAG, throwable?.message ?: "exception", throwable)
    }

    @JvmStatic
    fun log(message: String) {
        Log.w(TAG, message)
    }
}
