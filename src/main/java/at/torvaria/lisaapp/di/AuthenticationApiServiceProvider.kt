/*
 * Builds the AuthenticationApiService from an OkHttpClient and a base URL, both resolved through
 * Kodein each time invoke runs.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.AuthenticationApiService
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object AuthenticationApiServiceProvider :
    (NoArgBindingKodein) -> AuthenticationApiService {
    override fun invoke(kodein: NoArgBindingKodein): AuthenticationApiService {
        // The Application is resolved only to read the baseurl_lisa string resource, so the
        // address comes from app resources.
        return AuthenticationApiService.Factory.create(
            kodein.kodein.Instance(AuthenticationApiServiceOkHttpClientType(), null),
            kodein.kodein.Instance(AuthenticationApiServiceApplicationType(), null).getString(R.string.baseurl_lisa)
        )
    }
}
