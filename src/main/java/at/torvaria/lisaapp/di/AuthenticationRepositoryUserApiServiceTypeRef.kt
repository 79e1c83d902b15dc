/*
 * Type token that lets Kodein resolve the UserApiService for AuthenticationRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.UserApiService
import com.github.salomonbrys.kodein.TypeReference

internal class AuthenticationRepositoryUserApiServiceTypeRef : TypeReference<UserApiService>()
