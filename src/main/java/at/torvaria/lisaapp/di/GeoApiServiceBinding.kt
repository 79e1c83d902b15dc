/*
 * Creates the GeoApiService by resolving an OkHttpClient and the Application from Kodein. It reads
 * the base URL string resource from the Application and hands the client and URL to the service
 * factory.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.GeoApiService
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import okhttp3.OkHttpClient

// Provider for the geo API service, using the shared HTTP client and the LISA base URL.
internal object GeoApiServiceBinding : (NoArgBindingKodein) -> GeoApiService {
    override fun invoke(receiver: NoArgBindingKodein): GeoApiService {
        // Upcast so the container is reached through the kodein property of KodeinAwareBase.
        val base: KodeinAwareBase = receiver
        val client: OkHttpClient = base.kodein.Instance(GeoApiOkHttpClientType(), null)
        val application: Application = base.kodein.Instance(GeoApiApplicationType(), null)
        val baseUrl: String = application.getString(R.string.baseurl_lisa)
        return GeoApiService.Factory.create(client, baseUrl)
    }
}
