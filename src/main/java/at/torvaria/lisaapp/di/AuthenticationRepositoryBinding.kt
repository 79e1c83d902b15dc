/*
 * Builds an AuthenticationRepository by pulling three dependencies from the Kodein container. Each
 * dependency is located through its own type-reference class and requested with a null tag, so
 * only the untagged binding of that type is used.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.repository.AuthenticationApiService
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.UserApiService
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object AuthenticationRepositoryBinding : (NoArgBindingKodein) ->AuthenticationRepository {
    /**
     * The arguments are resolved left to right in constructor order: preference DAO, user API
     * service, then authentication API service. If any of these types has no binding, resolution
     * fails and no repository is built.
     */
    override fun invoke(receiver: NoArgBindingKodein): AuthenticationRepository {
        return AuthenticationRepository(receiver.kodein.Instance<ConfSharedPreferenceDao>(AuthenticationRepositoryConfSharedPreferenceDaoTypeRef(), null),receiver.kodein.Instance<UserApiService>(AuthenticationRepositoryUserApiServiceTypeRef(), null),receiver.kodein.Instance<AuthenticationApiService>(AuthenticationRepositoryAuthenticationApiServiceTypeRef(), null),)
    }
}
