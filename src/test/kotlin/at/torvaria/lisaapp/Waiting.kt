package at.torvaria.lisaapp

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds: the app's background work posts its results there. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("condition not met in time")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The text of the Snackbar shown in the activity, or null. */
fun snackbarText(activity: Activity): String? =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
