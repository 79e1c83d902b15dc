/*
 * Type token that lets Kodein look up the UserRepository binding.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.UserRepository
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelUserRepositoryTypeRef : TypeReference<UserRepository>()
