/*
 * Captures LisaWaypointUploadRepository as a runtime type token for WaypointRepository's
 * dependency lookup.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.LisaWaypointUploadRepository
import com.github.salomonbrys.kodein.TypeReference

internal class WaypointRepositoryLisaWaypointUploadRepositoryTypeRef : TypeReference<LisaWaypointUploadRepository>()
