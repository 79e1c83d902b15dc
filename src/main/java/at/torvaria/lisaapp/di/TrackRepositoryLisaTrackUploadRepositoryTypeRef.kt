/*
 * Type token resolving LisaTrackUploadRepository during TrackRepository's construction.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.LisaTrackUploadRepository
import com.github.salomonbrys.kodein.TypeReference

internal class TrackRepositoryLisaTrackUploadRepositoryTypeRef : TypeReference<LisaTrackUploadRepository>()
