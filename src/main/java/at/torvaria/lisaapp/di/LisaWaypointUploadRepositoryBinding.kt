/*
 * Builds a LisaWaypointUploadRepository from the container's Application and from
 * LisaTrackUploadApiService, the same service type that the track upload repository uses.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import android.content.Context
import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import at.torvaria.lisaapp.repository.LisaWaypointUploadRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object LisaWaypointUploadRepositoryBinding : (NoArgBindingKodein) ->LisaWaypointUploadRepository {
    /**
     * The Application is fetched under its own type and then cast to Context. Because Application
     * extends Context, this cast cannot fail.
     */
    override fun invoke(receiver: NoArgBindingKodein): LisaWaypointUploadRepository {
        return LisaWaypointUploadRepository(receiver.kodein.Instance<Application>(LisaWaypointUploadRepositoryApplicationTypeRef(), null) as Context,receiver.kodein.Instance<LisaTrackUploadApiService>(LisaWaypointUploadRepositoryLisaTrackUploadApiServiceTypeRef(), null),)
    }
}
