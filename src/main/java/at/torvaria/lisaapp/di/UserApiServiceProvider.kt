/*
 * Builds the UserApiService the same way as AuthenticationApiServiceProvider does. It uses the
 * Kodein-resolved OkHttpClient and the baseurl_lisa string read through the bound Application.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.UserApiService
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object UserApiServiceProvider : (NoArgBindingKodein) -> UserApiService {
    override fun invoke(kodein: NoArgBindingKodein): UserApiService {
        return UserApiService.Factory.create(
            kodein.kodein.Instance(UserApiServiceOkHttpClientType(), null),
            kodein.kodein.Instance(UserApiServiceApplicationType(), null).getString(R.string.baseurl_lisa)
        )
    }
}
