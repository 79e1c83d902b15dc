/*
 * Typed key the GeoJsonConentViewModel factory uses to resolve UserRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.UserRepository

import com.github.salomonbrys.kodein.TypeReference

internal class GeoJsonContentViewModelUserRepositoryToken : TypeReference<UserRepository>()
