/*
 * Kodein TypeReference subclass naming UserApiService as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.UserApiService
import com.github.salomonbrys.kodein.TypeReference

internal class UserRepositoryUserApiServiceType : TypeReference<UserApiService>()
