/*
 * Builds a UserRepository from five container dependencies: the configuration DAO, the user API
 * service, a cache info DAO from the base library package, the shared-preference DAO and a
 * Context.
 */
package at.torvaria.lisaapp.di

import android.content.Context
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.repository.UserApiService
import at.torvaria.lisaapp.repository.UserRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object UserRepositoryBinding : (NoArgBindingKodein) ->UserRepository {
    /**
     * Each dependency is requested with a null tag through its own type token, in constructor
     * order. The Context is looked up under the Context type itself, not fetched as Application
     * and cast the way the waypoint upload binding does.
     */
    override fun invoke(receiver: NoArgBindingKodein): UserRepository {
        return UserRepository(receiver.kodein.Instance<ConfigurationDao>(UserRepositoryConfigurationDaoType(), null),receiver.kodein.Instance<UserApiService>(UserRepositoryUserApiServiceType(), null),receiver.kodein.Instance<CacheInfoDao>(UserRepositoryCacheInfoDaoType(), null),receiver.kodein.Instance<ConfSharedPreferenceDao>(UserRepositoryConfSharedPreferenceDaoType(), null),receiver.kodein.Instance<Context>(UserRepositoryContextType(), null),)
    }
}
