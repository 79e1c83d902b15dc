/*
 * Typed key the TrackListViewModel factory uses to resolve its ManagementRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.ManagementRepository

import com.github.salomonbrys.kodein.TypeReference

internal class TrackListViewModelManagementRepositoryToken : TypeReference<ManagementRepository>()
