/*
 * Supplies a LisaTrackUploadRepository. Its only dependency, the LisaTrackUploadApiService, is
 * fetched from Kodein with a null tag through a dedicated type-reference class.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import at.torvaria.lisaapp.repository.LisaTrackUploadRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object LisaTrackUploadRepositoryBinding : (NoArgBindingKodein) ->LisaTrackUploadRepository {
    override fun invoke(receiver: NoArgBindingKodein): LisaTrackUploadRepository {
        return LisaTrackUploadRepository(receiver.kodein.Instance<LisaTrackUploadApiService>(LisaTrackUploadRepositoryLisaTrackUploadApiServiceTypeRef(), null),)
    }
}
