/*
 * Typed key for resolving the WaypointRepository binding from Kodein by type.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.WaypointRepository

import com.github.salomonbrys.kodein.TypeReference

internal class WaypointRepositoryToken : TypeReference<WaypointRepository>()
