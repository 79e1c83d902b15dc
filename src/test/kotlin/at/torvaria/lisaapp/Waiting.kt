package at.torvaria.lisaapp

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds: the app's background work posts its results there. Without [idle], only waits. */
fun waitFor(idle: Boolean = true, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("condition not met in time")
        if (idle) shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The text of the Snackbar shown in the activity, or null. */
fun snackbarText(activity: Activity): String? =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/**
 * Logs the member in through the app's own repositories, loading organisations and missions as the login screens
 * do, and skips the walkthrough.
 * Fresco's native image pipeline can't load on the JVM: it is set up again with Java memory and decoders. The
 * database helper the process keeps belongs to an earlier test's application: it is dropped.
 */
fun logIn(user: String = "anna", password: String = "lisa-$user") {
    LisaDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    Fresco.shutDown()
    Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build())
    ConfSharedPreferenceDao.singleton().setFirstTime(false)
    val kodein = (RuntimeEnvironment.getApplication() as LisaApplication).kodein
    val jwt = kodein.instance<AuthenticationRepository>().authenticate(user, password).data!!.jwt
    kodein.instance<ManagementRepository>().getOrganisations(jwt)
    kodein.instance<ManagementRepository>().getUserMissions(jwt)
}
