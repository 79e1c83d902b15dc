/*
 * Creates the LisaTrackUploadApiService by resolving an OkHttpClient and the Application from
 * Kodein. It reads the base URL string resource from the Application and passes the client and URL
 * to the service factory.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import okhttp3.OkHttpClient

// Provider for the track upload API service, using the shared HTTP client and the LISA base URL.
internal object LisaTrackUploadApiServiceBinding : (NoArgBindingKodein) -> LisaTrackUploadApiService {
    override fun invoke(receiver: NoArgBindingKodein): LisaTrackUploadApiService {
        val base: KodeinAwareBase = receiver
        val client: OkHttpClient = base.kodein.Instance(LisaTrackUploadOkHttpClientType(), null)
        val application: Application = base.kodein.Instance(LisaTrackUploadApplicationType(), null)
        // Same string resource as the geo and LISA API bindings, so all three services share one
        // base URL.
        val baseUrl: String = application.getString(R.string.baseurl_lisa)
        return LisaTrackUploadApiService.Factory.create(client, baseUrl)
    }
}
