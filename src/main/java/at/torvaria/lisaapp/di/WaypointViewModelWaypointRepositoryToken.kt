/*
 * Typed key the WaypointViewModel factory uses to resolve its WaypointRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.WaypointRepository

import com.github.salomonbrys.kodein.TypeReference

internal class WaypointViewModelWaypointRepositoryToken : TypeReference<WaypointRepository>()
