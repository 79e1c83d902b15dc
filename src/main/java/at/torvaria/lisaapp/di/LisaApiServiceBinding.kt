/*
 * Creates the LisaApiService by resolving an OkHttpClient and the Application from Kodein. It
 * reads the base URL string resource from the Application and passes the client and URL to the
 * service factory.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.LisaApiService
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import okhttp3.OkHttpClient

// Provider for the LISA API service, using the shared HTTP client and the LISA base URL.
internal object LisaApiServiceBinding : (NoArgBindingKodein) -> LisaApiService {
    override fun invoke(receiver: NoArgBindingKodein): LisaApiService {
        val base: KodeinAwareBase = receiver
        // The null tag selects the untagged OkHttpClient binding rather than a tagged one.
        val client: OkHttpClient = base.kodein.Instance(LisaApiOkHttpClientType(), null)
        val application: Application = base.kodein.Instance(LisaApiApplicationType(), null)
        val baseUrl: String = application.getString(R.string.baseurl_lisa)
        return LisaApiService.Factory.create(client, baseUrl)
    }
}
