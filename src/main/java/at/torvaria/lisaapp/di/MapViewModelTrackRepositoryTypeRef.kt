/*
 * Type token that lets Kodein look up the TrackRepository binding.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.TrackRepository
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelTrackRepositoryTypeRef : TypeReference<TrackRepository>()
