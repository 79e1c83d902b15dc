/*
 * Builds a WaypointRepository from the configuration DAO, the waypoint upload repository, the
 * WaypointDao and a Context, all taken from Kodein.
 */
package at.torvaria.lisaapp.di

import android.content.Context
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.WaypointDao
import at.torvaria.lisaapp.repository.LisaWaypointUploadRepository
import at.torvaria.lisaapp.repository.WaypointRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object WaypointRepositoryBinding : (NoArgBindingKodein) ->WaypointRepository {
    /**
     * The lookups run with a null tag and left to right, so if any of the four types lacks a
     * binding, no repository is created. The Context is requested directly, not cast from
     * Application.
     */
    override fun invoke(receiver: NoArgBindingKodein): WaypointRepository {
        return WaypointRepository(receiver.kodein.Instance<ConfigurationDao>(WaypointRepositoryConfigurationDaoTypeRef(), null),receiver.kodein.Instance<LisaWaypointUploadRepository>(WaypointRepositoryLisaWaypointUploadRepositoryTypeRef(), null),receiver.kodein.Instance<WaypointDao>(WaypointRepositoryWaypointDaoTypeRef(), null),receiver.kodein.Instance<Context>(WaypointRepositoryContextTypeRef(), null),)
    }
}
