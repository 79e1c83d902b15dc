/*
 * Captures AuthenticationRepository as a generic type token so Kodein can resolve it.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.AuthenticationRepository
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelAuthenticationRepositoryTypeRef : TypeReference<AuthenticationRepository>()
