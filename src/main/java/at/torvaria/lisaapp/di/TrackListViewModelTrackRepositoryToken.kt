/*
 * Typed key the TrackListViewModel factory uses to resolve TrackRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.TrackRepository

import com.github.salomonbrys.kodein.TypeReference

internal class TrackListViewModelTrackRepositoryToken : TypeReference<TrackRepository>()
