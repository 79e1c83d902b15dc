/*
 * Type token through which Kodein resolves LisaTrackUploadApiService for the track upload
 * repository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import com.github.salomonbrys.kodein.TypeReference

internal class LisaTrackUploadRepositoryLisaTrackUploadApiServiceTypeRef : TypeReference<LisaTrackUploadApiService>()
