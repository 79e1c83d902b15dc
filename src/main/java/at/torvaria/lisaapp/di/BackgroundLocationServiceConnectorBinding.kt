/*
 * Builds a BackgroundLocationServiceConnector from the Kodein container. It resolves the
 * Application twice, keeping one result as a Context, and reads the base URL string resource from
 * the other. It then passes both to the connector together with a fixed activity class name and
 * the launcher icon and app name resource ids.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import android.content.Context
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

// Provider for the background location service connector binding.
internal object BackgroundLocationServiceConnectorBinding : (NoArgBindingKodein) -> BackgroundLocationServiceConnector {
    override fun invoke(receiver: NoArgBindingKodein): BackgroundLocationServiceConnector {
        val base: KodeinAwareBase = receiver
        // Untagged lookup; the Application result is held through its Context supertype.
        val context: Context = base.kodein.Instance(AppLocationApplicationType(), null)
        val application: Application = base.kodein.Instance(AppLocationBaseUrlApplicationType(), null)
        val baseUrl: String = application.getString(R.string.baseurl_lisa)
        // The activity is given as a fully qualified name string, not a class reference.
        return BackgroundLocationServiceConnector(
                context, "at.torvaria.lisaapp.viewcontroller.map.MainActivity",
                R.mipmap.ic_launcher, R.string.app_name, baseUrl)
    }
}
