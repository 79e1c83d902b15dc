/*
 * Provides lookups for a track screen: a user mission by id from the configuration DAO, a track or
 * its feature form from the local track repository, and a feature from the management repository.
 * create obtains the activity-scoped instance and hands the dependencies to init. Every lookup
 * needs init to have run first, because the fields are lateinit.
 */
package at.torvaria.lisaapp.viewcontroller.track

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.TrackFeature
import at.torvaria.lisaapp.dao.model.asTrackFeature
import at.torvaria.lisaapp.dao.model.getByMissionId
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.TrackRepository

class TrackContentViewModel : ViewModel() {

    private lateinit var configurationDao: ConfigurationDao
    private lateinit var trackRepository: TrackRepository
    private lateinit var managementRepository: ManagementRepository

    companion object {
        fun create(
            activity: FragmentActivity,
            configurationDao: ConfigurationDao,
            trackRepository: TrackRepository,
            managementRepository: ManagementRepository
        ): TrackContentViewModel {

            // The same instance comes back for the same activity, so init runs again on each
            // create and replaces the dependencies.
            val model = ViewModelProviders.of(activity).get(TrackContentViewModel::class.java)
            model.init(configurationDao, trackRepository, managementRepository)

            return model
        }
    }

    fun init(
        configurationDao: ConfigurationDao,
        trackRepository: TrackRepository,
        managementRepository: ManagementRepository
    ) {
        this.configurationDao = configurationDao
        this.trackRepository = trackRepository
        this.managementRepository = managementRepository
    }

    fun getUserMission(missionId: Long): LisaUserMission? {
        val result = configurationDao.loadUserMissions()
        // Returns null when the load has no data. Otherwise it returns whatever getByMissionId
        // gives for the id.
        if (result.hasData()) {
            return result.data!!.getByMissionId(missionId)
        }
        return null
    }

    /**
     * Asks the repository with a one-id list and takes the first match, so an unknown id yields
     * null.
     */
    fun getLocalTrackFeatureById(trackId: String): TrackFeature? {
        return trackRepository.findTracksByIds(listOf(trackId))
            .firstOrNull()?.asTrackFeature
    }

    fun getLocalTrackById(trackId: String): Track? {
        return trackRepository.findTracksByIds(listOf(trackId)).firstOrNull()
    }


    /**
     * Unlike the two local lookups, this one queries the management repository.
     */
    fun getFeatureById(trackId: String): TrackFeature? {
        return managementRepository.getTrackById(trackId)
    }

}
