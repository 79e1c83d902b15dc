/*
 * Type token that lets Kodein resolve the bound TrackRepository instance.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.TrackRepository
import com.github.salomonbrys.kodein.TypeReference

internal class TrackRepositoryType : TypeReference<TrackRepository>()
