/*
 * Assembles a TrackRepository from the TrackDao and the LisaTrackUploadRepository held by Kodein.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.TrackDao
import at.torvaria.lisaapp.repository.LisaTrackUploadRepository
import at.torvaria.lisaapp.repository.TrackRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object TrackRepositoryBinding : (NoArgBindingKodein) ->TrackRepository {
    /**
     * Both dependencies are fetched with a null tag, in constructor order, each through its own
     * type-reference class. A missing binding for either type stops construction.
     */
    override fun invoke(receiver: NoArgBindingKodein): TrackRepository {
        return TrackRepository(receiver.kodein.Instance<TrackDao>(TrackRepositoryTrackDaoTypeRef(), null),receiver.kodein.Instance<LisaTrackUploadRepository>(TrackRepositoryLisaTrackUploadRepositoryTypeRef(), null),)
    }
}
