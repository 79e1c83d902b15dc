/*
 * Typed key the GeoJsonConentViewModel factory uses to resolve its TrackRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.TrackRepository

import com.github.salomonbrys.kodein.TypeReference

internal class GeoJsonContentViewModelTrackRepositoryToken : TypeReference<TrackRepository>()
