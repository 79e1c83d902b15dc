/*
 * Type token used to fetch the TrackDao for TrackRepository.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.TrackDao
import com.github.salomonbrys.kodein.TypeReference

internal class TrackRepositoryTrackDaoTypeRef : TypeReference<TrackDao>()
