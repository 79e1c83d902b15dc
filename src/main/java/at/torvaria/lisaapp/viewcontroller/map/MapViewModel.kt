/*
 * Gives the map screen its data: it stores the repositories and preference stores it is handed,
 * asks them for the user's data, and exposes the results as LiveData. create obtains the
 * activity-scoped instance and calls init before it returns; every lateinit member stays unset
 * until then. loadInitialData starts with the stored JWT and fetches the member details, the
 * missions, the organisations and the mission state. For a signed-in mission it also records the
 * active mission, sets up icons and requests the GeoJSON. The other methods either pass values
 * through to the preference store or make single repository calls.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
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
import at.torvaria.lisaapp.view.util.LisaIconManager

class MapViewModel : ViewModel() {


    /**
     * This LiveData belongs to the view model, not to a repository; getFirstSectionLivePosition
     * passes it to getTrackById as the holder for the result.
     */
    var firstSectionLivePosition: MutableLiveData<NetworkBoundData<List<LisaFeature>>> =
        MutableLiveData()
    /**
     * init points these four at the repositories' own LiveData objects, so observers see
     * repository updates directly; reading them before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var geojsonByMission: MutableLiveData<NetworkBoundData<List<LisaFeature>>>
    lateinit var authenticatedUser: MutableLiveData<NetworkBoundData<LisaJWT>>
    lateinit var memberUser: MutableLiveData<NetworkBoundData<MemberDetails>>
    lateinit var userMissionState: MutableLiveData<NetworkBoundData<LisaUserMission.MissionState>>

    private lateinit var prefConfigurationDao: ConfSharedPreferenceDao
    private lateinit var managementRepository: ManagementRepository
    private lateinit var authenticationRepository: AuthenticationRepository
    private lateinit var userRepository:UserRepository
    private lateinit var trackRepository: TrackRepository
    private lateinit var configurationDao: ConfigurationDao
    /**
     * Holds the Application given to init, which is used to resolve the fallback image base URL
     * and to initialize the icons.
     */
    lateinit var context: Context


    fun init(
        managementRepository: ManagementRepository,
        authenticationRepository: AuthenticationRepository,
        userRepository: UserRepository,
        trackRepository: TrackRepository,
        configurationDao: ConfigurationDao,
        prefConfigurationDao: ConfSharedPreferenceDao,
        context: Application
    ){
        this.managementRepository = managementRepository
        this.authenticationRepository = authenticationRepository
        this.userRepository = userRepository
        this.trackRepository = trackRepository
        this.configurationDao = configurationDao
        this.prefConfigurationDao = prefConfigurationDao
        this.geojsonByMission = managementRepository.featureByMissionData
        this.memberUser = userRepository.memberUser
        this.userMissionState = managementRepository.userMissionState
        this.authenticatedUser = authenticationRepository.authenticatedUser

        this.context = context
    }


    /**
     * The first-start and live-tracking accessors below read and write the preference store
     * directly, with no caching here.
     */
    fun isFirstStart():Boolean{
        return prefConfigurationDao.isFirstTime
    }
    fun setFirstStart(value: Boolean){
        return prefConfigurationDao.setFirstTime(value)
    }

    fun isLivetracking():Boolean{
        return prefConfigurationDao.isLivetrackingOn
    }

    fun setLivetracking(value: Boolean){
        return prefConfigurationDao.setLivetrackingOn(value)
    }

    /**
     * Does nothing when no JWT is stored, so a signed-out user triggers no requests.
     */
    fun loadInitialData(){

        val userJwt = authenticationRepository.getJWT()

        if(userJwt.data != null){
            userRepository.getMemberDetails(userJwt.data!!.jwt, true)
            // Of these four requests, only the mission state's return value is inspected below.
            val missionState = managementRepository.getUserMissionsState(userJwt.data!!.jwt, tryUpdateFromNetwork = true)
            managementRepository.getOrganisations(userJwt.data!!.jwt, true)
            managementRepository.getUserMissions(userJwt.data!!.jwt, tryUpdateFromNetwork = true)

            // For example, state SIGN_IN with missionId 7 stores 7 as the active mission and
            // requests the GeoJSON for mission 7; any other state, or missing data, skips the
            // whole block.
            if(missionState.data != null && missionState.data!!.missionState == LisaUserMission.MissionState.State.SIGN_IN) {
                prefConfigurationDao.setActiveMissionId(missionState.data!!.missionId)

                val userMission = getUserMission(missionState.data!!.missionId)
                val organisation = userMission?.mission?.let {
                     getOrganisationById(it.ownerOEId)
                }
                // Icons are initialized only when both the user mission and its owning
                // organisation are found in the local configuration; a null iconPath falls back to
                // the baseurl_image string.
                if(userMission != null && organisation != null){
                    LisaIconManager.initializeIcons(organisation.iconPath ?: context.getString(R.string.baseurl_image), context, organisation.icons)
                }

                // The GeoJSON is requested even when icon setup was skipped.
                managementRepository.getGeojson(userJwt.data!!.jwt, missionState.data!!.missionId)
            }
        }
    }

    /**
     * Without a stored JWT this returns silently and requests nothing.
     */
    fun loadGeojson(missionId: Long){
        val userJwt = authenticationRepository.getJWT()

        if(userJwt.data != null) {
            managementRepository.getGeojson(userJwt.data!!.jwt, missionId)
        }
    }

    /**
     * Reads the locally stored missions, not the network, and returns null when the store has no
     * data.
     */
    fun getUserMission(missionId: Long): LisaUserMission?{
        val userMissions = configurationDao.loadUserMissions()
        if(userMissions.hasData()){
            return userMissions.data!!.getByMissionId(missionId)
        }
        return null
    }

    /**
     * Works the same way as getUserMission, but over the stored organisations.
     */
    fun getOrganisationById(id: Long): LisaOrganisation?{
        val organisations = configurationDao.loadOrganisations()
        if(organisations.hasData()){
            return organisations.data!!.getById(id)
        }
        return null
    }

    fun removeTrackById(trackId :String){
        managementRepository.removeTrackById(trackId)
    }

    fun getFirstSectionLivePosition(trackId :String): NetworkBoundData<List<LisaFeature>>?{
        val userJwt = authenticationRepository.getJWT()
        // Returns null without a JWT, and in that case firstSectionLivePosition is left unchanged.
        return if(userJwt.data != null) managementRepository.getTrackById(userJwt.data!!.jwt, trackId, firstSectionLivePosition) else null
    }

    fun saveLocalTrack(track: TrackCash){
        // The cached track is converted with asLocalTrack before the repository saves or updates
        // it.
        trackRepository.saveOrUpdateTrack(track.asLocalTrack())
    }


    companion object {
        fun create(
            activity: FragmentActivity,
            managementRepository: ManagementRepository,
            authenticationRepository: AuthenticationRepository,
            userRepository: UserRepository,
            trackRepository:TrackRepository,
            configurationDao: ConfigurationDao,
            prefConfigurationDao: ConfSharedPreferenceDao,
            context: Application
        ): MapViewModel {
            // ViewModelProviders returns the same instance for as long as the activity's
            // ViewModelStore lives, so each create call runs init again and rebinds the
            // dependencies and LiveData references.
            return ViewModelProviders.of(activity).get(MapViewModel::class.java).apply {
                init(managementRepository, authenticationRepository, userRepository,trackRepository,configurationDao,prefConfigurationDao,context)
            }
        }
    }
}
