/*
 * Captures AuthenticationApiService as a runtime type token for AuthenticationRepositoryBinding's
 * Kodein lookup.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.AuthenticationApiService
import com.github.salomonbrys.kodein.TypeReference

internal class AuthenticationRepositoryAuthenticationApiServiceTypeRef : TypeReference<AuthenticationApiService>()
