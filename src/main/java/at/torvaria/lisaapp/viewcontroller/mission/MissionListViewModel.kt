/*
 * Exposes mission, organisation, user and map-feature data to a mission list screen as LiveData
 * that belongs to the repositories, and forwards user actions to those repositories and to the
 * local configuration store. The create companion method fetches the activity-scoped instance and
 * calls init, which must run before any other method because every dependency and most LiveData
 * fields are lateinit. Network-backed calls first read the stored JWT and do nothing at all when
 * it holds no data. Other calls read, change and write back data held by configurationDao.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.getById
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.getByMissionId
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository

class MissionListViewModel: ViewModel() {

    object LiveDataAction {
        var LOAD_INITIAL_MISSION_AND_ORGANISATION = "load-initial-mission-and-organisation"
        /**
         * Passed as the action tag to both getGeojson calls below.
         */
        var LOAD_GEOJSON = "missionlist-loadgeojson"
        var REFRESH_MISSION = "missionlist-refreshmission"
    }

    companion object {
        fun create(
                activity: FragmentActivity,
                prefDao: ConfSharedPreferenceDao,
                managementRepository: ManagementRepository,
                authenticationRepository: AuthenticationRepository,
                configurationDao: ConfigurationDao): MissionListViewModel {
            // ViewModelProviders returns the same instance for the same activity, so each create
            // call runs init again on it and replaces its dependencies and LiveData references.
            val model = ViewModelProviders.of(activity).get(MissionListViewModel::class.java)
            model.init(prefDao, managementRepository, authenticationRepository, configurationDao)
            return model
        }
    }

    fun init(
            prefDao: ConfSharedPreferenceDao,
            managementRepository: ManagementRepository,
            authenticationRepository: AuthenticationRepository,
            configurationDao: ConfigurationDao) {
        this.prefDao = prefDao
        this.managementRepository = managementRepository
        this.authenticationRepository = authenticationRepository
        this.configurationDao = configurationDao

        // These fields hold the repository's own LiveData objects, so results that the repository
        // posts after loadMissions or loadGeojson reach observers of this view model.
        userMissions = managementRepository.userMissions
        organisations = managementRepository.organisations
        authenticatedUser = authenticationRepository.authenticatedUser
        geojsonByMission = managementRepository.featureByMissionData
    }

    lateinit var prefDao: ConfSharedPreferenceDao
    private lateinit var managementRepository: ManagementRepository
    private lateinit var authenticationRepository: AuthenticationRepository
    private lateinit var configurationDao: ConfigurationDao

    lateinit var userMissions: MutableLiveData<NetworkBoundData<List<LisaUserMission>>>
    lateinit var organisations: MutableLiveData<NetworkBoundData<List<LisaOrganisation>>>
    lateinit var authenticatedUser: MutableLiveData<NetworkBoundData<LisaJWT>>
    lateinit var geojsonByMission: MutableLiveData<NetworkBoundData<List<LisaFeature>>>
    /**
     * Unlike the fields above, this LiveData is owned here and is only fed by toggleMissionState.
     */
    val missionState = MutableLiveData<NetworkBoundData<LisaUserMission.MissionState>>()

    fun loadMissions() {
        val jwt = authenticationRepository.getJWT()
        // With no stored token the request is skipped and nothing is posted, so observers get no
        // error state.
        if(jwt.data != null) {
            managementRepository.getUserMissions(jwt.data!!.jwt)
        }
    }

    fun refreshMissions() {
        val jwt = authenticationRepository.getJWT()
        if(jwt.data != null) {
            // Passing tryUpdateFromNetwork = true is the only difference from loadMissions.
            managementRepository.getUserMissions(jwt.data!!.jwt, tryUpdateFromNetwork = true)
        }
    }

    fun deleteTracks() {
        managementRepository.deleteTracks()
    }

    fun setActiveMissionId(missionId: Long) {
        prefDao.setActiveMissionId(missionId)
    }

    fun toggleMissionState(missionId: Long) {
        val jwt = authenticationRepository.getJWT()
        if (jwt.data != null) {
            // LOADING is posted first and the repository's result second. postValue can merge
            // values posted before the main thread runs, so observers may see only the final
            // value.
            missionState.postValue(NetworkBoundData(loadingStatus = LoadingStatus.LOADING))
            missionState.postValue(managementRepository.toggleMissionState(jwt.data!!.jwt, missionId))
        }
    }

    /**
     * Reads the locally saved missions, not the userMissions LiveData. It returns null when
     * nothing is stored or no entry has that mission id.
     */
    fun getUserMission(missionId: Long): LisaUserMission? {
        val data = configurationDao.loadUserMissions()
        if (data.hasData()) {
            return data.data!!.getByMissionId(missionId)
        }
        return null
    }

    /**
     * Like getUserMission, this looks up the saved organisations and returns null when none are
     * stored or the id is not found.
     */
    fun getOrganisationById(id: Long): LisaOrganisation? {
        val data = configurationDao.loadOrganisations()
        if (data.hasData()) {
            return data.data!!.getById(id)
        }
        return null
    }

    fun loadGeojson(missionId: Long) {
        val jwt = authenticationRepository.getJWT()
        if (jwt.data != null) {
            managementRepository.getGeojson(jwt.data!!.jwt, missionId, LiveDataAction.LOAD_GEOJSON)
        }
    }

    /**
     * Makes the same repository call as loadGeojson but hands its result to the caller. It returns
     * null when there is no JWT.
     */
    fun getGeojson(missionId: Long): NetworkBoundData<List<LisaFeature>>? {
        val jwt = authenticationRepository.getJWT()
        if (jwt.data != null) {
            return managementRepository.getGeojson(jwt.data!!.jwt, missionId, LiveDataAction.LOAD_GEOJSON)
        }
        return null
    }

    fun saveUserMissionState(userMissionsState: LisaUserMission.MissionState) {
        managementRepository.saveUserMissionState(userMissionsState)
    }

    fun deleteUserMissionState() {
        managementRepository.deleteUserMissionState()
    }

    /**
     * Every stored entry whose mission.id matches is swapped, not only the first. For example,
     * entries with ids [1, 2] and missionId 2 give [first, mission]. Nothing is saved when no list
     * is stored.
     */
    fun replaceUserMission(missionId: Long, mission: LisaUserMission) {
        val data = configurationDao.loadUserMissions()
        if (data.hasData()) {
            configurationDao.saveUserMissions(data.data!!.replace(mission) { it.mission.id == missionId })
        }
    }

    fun removeGeojson() {
        managementRepository.removeGeojson()
    }

    /**
     * Changes the loaded state object in place and then saves it. This does nothing when no state
     * is stored, so a state must have been saved first.
     */
    fun setMissionId(missionId: Long) {
        val data = configurationDao.loadUserMissionState()
        if(data.hasData()) {
            data.data!!.missionId = missionId
            configurationDao.saveUserMissionState(data.data!!)
        }
    }
}
