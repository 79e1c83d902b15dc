/*
 * Map-screen state holder that forwards calls to management, user, track and authentication
 * repositories and two configuration stores. create() fetches the activity-scoped instance and
 * calls init(), which stores the dependencies and points the public LiveData fields at the
 * repositories' own LiveData. Every other member reads a lateinit field, so init() must run first.
 * loadInitialData() uses the stored JWT to start member, mission-state, organisation and mission
 * loads, and loads mission features only when the user is signed in to a mission.
 */
package at.torvaria.lisaapp.viewcontroller.map

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.getById
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.getByMissionId
import at.torvaria.lisaapp.dao.model.MemberDetails
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.model.asLocalTrack
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.TrackRepository
import at.torvaria.lisaapp.repository.UserRepository

class GeoJsonConentViewModel: ViewModel() {

    /**
     * Backed by the preference store, so reading this before init() throws
     * UninitializedPropertyAccessException.
     */
    val isFirstStart: Boolean
        get() {
            return prefConfigurationDao.isFirstTime
        }

    fun setFirstStart(value: Boolean) {
        prefConfigurationDao.setFirstTime(value)
    }

    val isLivetracking: Boolean
        get() {
            return prefConfigurationDao.isLivetrackingOn
        }

    fun setLivetracking(value: Boolean) {
        prefConfigurationDao.setLivetrackingOn(value)
    }

    /**
     * Assigned in init() from whatever the repositories expose, so observers receive the
     * repositories' updates rather than values set by this class.
     */
    lateinit var geojsonByMission: MutableLiveData<NetworkBoundData<List<LisaFeature>>>
    private lateinit var managementRepository: ManagementRepository
    lateinit var userMissionState: MutableLiveData<NetworkBoundData<LisaUserMission.MissionState>>
    lateinit var memberUser: MutableLiveData<NetworkBoundData<MemberDetails>>
    lateinit var authenticatedUser: MutableLiveData<NetworkBoundData<LisaJWT>>
    private lateinit var userRepository: UserRepository
    private lateinit var trackRepository: TrackRepository
    private lateinit var configurationDao: ConfigurationDao
    private lateinit var prefConfigurationDao: ConfSharedPreferenceDao
    private lateinit var authenticationRepository: AuthenticationRepository

    /**
     * Created eagerly, unlike the fields above, because it is handed to the repository as the
     * target of getFirstSectionLivePosition.
     */
    var firstSectionLivePosition: MutableLiveData<NetworkBoundData<List<LisaFeature>>> = MutableLiveData()

    fun init(managementRepository: ManagementRepository, authenticationRepository: AuthenticationRepository,
             userRepository: UserRepository, trackRepository: TrackRepository,
             configurationDao: ConfigurationDao, prefConfigurationDao: ConfSharedPreferenceDao) {
        this.managementRepository = managementRepository
        this.authenticationRepository = authenticationRepository
        this.userRepository = userRepository
        this.trackRepository = trackRepository
        this.configurationDao = configurationDao
        this.prefConfigurationDao = prefConfigurationDao
        // Rebinding here happens on every create() call, so observers attached to a previous
        // LiveData instance may no longer be linked to these fields.
        geojsonByMission = managementRepository.featureByMissionData
        memberUser = userRepository.memberUser
        userMissionState = managementRepository.userMissionState
        authenticatedUser = authenticationRepository.authenticatedUser
    }

    fun loadInitialData() {
        // Without token data nothing is requested and no field changes.
        var jwt = authenticationRepository.getJWT()
        if(jwt.data != null){
            userRepository.getMemberDetails(jwt.data!!.jwt)
            // Unlike the other calls, this result is read immediately, so the feature load depends
            // on the mission state being available in this returned value.
            var userMissionState = managementRepository.getUserMissionsState(jwt.data!!.jwt)
            managementRepository.getOrganisations(jwt.data!!.jwt)
            managementRepository.getUserMissions(jwt.data!!.jwt)
            if(userMissionState.data != null) {
                // For example, a state of SIGN_IN with missionId 7 loads features for mission 7
                // and saves 7 as the active mission id. Any other state loads no features and
                // leaves the stored id unchanged.
                if(userMissionState.data!!.missionState == LisaUserMission.MissionState.State.SIGN_IN) {
                    managementRepository.getGeojson(jwt.data!!.jwt, userMissionState.data!!.missionId)
                    prefConfigurationDao.setActiveMissionId(userMissionState.data!!.missionId)
                }
            }
        }
    }

    fun getGeojsonById(id: Long): LisaFeature? {
        return managementRepository.getGeojsonById(id)
    }

    fun getUserMission(missionId: Long): LisaUserMission? {
        var userMissions = configurationDao.loadUserMissions()
        // Returns null when no user missions are stored, before any lookup by mission id.
        if(userMissions.hasData()) {
            return userMissions.data!!.getByMissionId(missionId)
        } else {
            return null
        }

    }

    fun getOrganisationById(id: Long): LisaOrganisation? {
        var organisations = configurationDao.loadOrganisations()
        // Same pattern as getUserMission: null when no organisations are stored, otherwise a
        // lookup by id.
        if(organisations.hasData()) {
            return organisations.data!!.getById(id);
        } else {
            return null
        }

    }

    fun removeTrackById(trackId: String) {
        managementRepository.removeTrackById(trackId)
    }

    /**
     * Returns null without a JWT and leaves firstSectionLivePosition unchanged. Otherwise it
     * returns the repository's result for the track, using firstSectionLivePosition as the target.
     */
    fun getFirstSectionLivePosition(trackId: String): NetworkBoundData<List<LisaFeature>>? {
        var jwt = authenticationRepository.getJWT()
        if (jwt.data != null) {
            return managementRepository.getTrackById(jwt.data!!.jwt, trackId, firstSectionLivePosition)
        } else {
            return null
        }
    }

    fun saveLocalTrack(track: TrackCash) {
        // The cached track is converted with asLocalTrack before it is saved or updated.
        trackRepository.saveOrUpdateTrack(track.asLocalTrack())
    }




    companion object {
        fun create(activity: FragmentActivity, managementRepository: ManagementRepository,
                   authenticationRepository: AuthenticationRepository, userRepository: UserRepository,
                   trackRepository: TrackRepository, configurationDao: ConfigurationDao,
                   prefConfigurationDao: ConfSharedPreferenceDao): GeoJsonConentViewModel {
            // Scoped to the activity, so repeated calls from the same activity return one
            // instance. The init call below then replaces its dependencies each time.
            val viewModel = ViewModelProviders.of(activity).get(GeoJsonConentViewModel::class.java)
            viewModel.init(managementRepository, authenticationRepository, userRepository, trackRepository, configurationDao, prefConfigurationDao);
            return viewModel

        }

    }

}
