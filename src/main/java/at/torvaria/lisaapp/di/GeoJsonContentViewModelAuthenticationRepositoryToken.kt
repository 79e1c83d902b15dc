/*
 * Typed key through which the GeoJsonConentViewModel factory resolves its AuthenticationRepository
 * from Kodein.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.AuthenticationRepository

import com.github.salomonbrys.kodein.TypeReference

internal class GeoJsonContentViewModelAuthenticationRepositoryToken : TypeReference<AuthenticationRepository>()
