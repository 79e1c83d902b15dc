/*
 * Captures ManagementRepository as a generic type token for Kodein instance resolution.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.ManagementRepository
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelManagementRepositoryTypeRef : TypeReference<ManagementRepository>()
