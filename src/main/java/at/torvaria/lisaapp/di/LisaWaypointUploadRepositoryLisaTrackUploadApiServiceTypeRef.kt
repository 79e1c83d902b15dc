/*
 * Type token resolving LisaTrackUploadApiService for the waypoint upload repository's binding.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import com.github.salomonbrys.kodein.TypeReference

internal class LisaWaypointUploadRepositoryLisaTrackUploadApiServiceTypeRef : TypeReference<LisaTrackUploadApiService>()
