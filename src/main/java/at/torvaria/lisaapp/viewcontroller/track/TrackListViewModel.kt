/*
 * Backs a track-list screen with remote track loading, local track listing and deletion, and
 * upload. The companion create fetches the activity-scoped instance and calls init, which must run
 * before any other method so the lateinit dependencies and the LiveData fields exist. The
 * userMissions, featureTracks and authenticatedUser fields hold whatever LiveData the repositories
 * expose at init time. Remote loads and uploads need a JWT from the authentication repository.
 * Local tracks are read from the track repository and pushed into localTrackList.
 */
package at.torvaria.lisaapp.viewcontroller.track

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.LisaFeatureDao
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.getByMissionId
import at.torvaria.lisaapp.dao.model.Track
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.model.TrackFeature
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.TrackRepository

class TrackListViewModel: ViewModel() {
    lateinit var prefDao: ConfSharedPreferenceDao
    lateinit var userMissions: MutableLiveData<NetworkBoundData<List<LisaUserMission>>>
    lateinit var featureTracks: MutableLiveData<NetworkBoundData<List<TrackFeature>>>
    lateinit var authenticatedUser: MutableLiveData<NetworkBoundData<LisaJWT>>
    private lateinit var managementRepository: ManagementRepository
    private lateinit var authenticationRepository: AuthenticationRepository
    private lateinit var trackRepository: TrackRepository
    private lateinit var lisaFeatureDao: LisaFeatureDao
    private lateinit var configurationDao: ConfigurationDao
    val localTrackList: MutableLiveData<List<Track>> = MutableLiveData()

    companion object {
        fun create(activity: FragmentActivity,
                   prefDao: ConfSharedPreferenceDao,
                   managementRepository: ManagementRepository,
                   authenticationRepository: AuthenticationRepository,
                   trackRepository: TrackRepository,
                   lisaFeatureDao: LisaFeatureDao,
                   configurationDao: ConfigurationDao): TrackListViewModel {
            // ViewModelProviders hands back the same instance for one activity, so each create
            // call reruns init and replaces the stored dependencies on that shared model.
            val model = ViewModelProviders.of(activity).get(TrackListViewModel::class.java)
            model.init(prefDao, managementRepository, authenticationRepository, trackRepository, lisaFeatureDao, configurationDao)
            return model
        }
    }

    object LiveDataAction {
        var LOAD_GEOJSON = "missionlist-loadgeojson"
        var REFRESH_TRACKS = "tracklist-refreshtracks"
    }

    fun init(prefDao: ConfSharedPreferenceDao,
             managementRepository: ManagementRepository,
             authenticationRepository: AuthenticationRepository,
             trackRepository: TrackRepository,
             lisaFeatureDao: LisaFeatureDao,
             configurationDao: ConfigurationDao) {
        this.prefDao = prefDao
        this.managementRepository = managementRepository
        this.authenticationRepository = authenticationRepository
        this.trackRepository = trackRepository
        this.lisaFeatureDao = lisaFeatureDao
        this.configurationDao = configurationDao
        this.userMissions = managementRepository.userMissions
        this.featureTracks = managementRepository.featureTracks
        this.authenticatedUser = this.authenticationRepository.authenticatedUser
    }

    fun loadUserTracks() {
        // The stored id is passed on unchecked, even when it is -1L, the value
        // isSetActiveMissionId treats as unset.
        val userMissionId = prefDao.activeMissionId
        val jwt = authenticationRepository.getJWT()
        // With no JWT data the load is skipped silently, with no error reported to the caller.
        if(jwt.data != null) {
            managementRepository.getTracks((jwt.data!! as LisaJWT).jwt, false, userMissionId)
        }
    }

    fun isSetActiveMissionId(): Boolean {
        // A value of -1L in preferences means no active mission has been chosen.
        return prefDao.activeMissionId != -1L
    }

    /**
     * Works exactly like loadUserTracks, except that it passes true instead of false as the second
     * argument to getTracks.
     */
    fun refresUserTracks() {
        val userMissionId = prefDao.activeMissionId
        val jwt = authenticationRepository.getJWT()
        if(jwt.data != null) {
            managementRepository.getTracks((jwt.data!! as LisaJWT).jwt, true, userMissionId)
        }
    }

    fun getUserMission(missionId:Long): LisaUserMission? {
        val userMissionData = this.configurationDao.loadUserMissions()
        // When the stored user missions hold no data, the lookup is skipped and null is returned.
        if(userMissionData.hasData()) {
            return userMissionData.data!!.getByMissionId(missionId)
        }
        return null
    }

    fun loadLocalTracks(): List<Track> {
        // Only tracks in NEW status are kept, sorted by descending startDate, so the latest track
        // comes first.
        val tracks = trackRepository.findTrackWithStatus(Track.WorkflowStatus.NEW).sortedByDescending { it.startDate }
        // postValue lets this run off the main thread, and the list is also returned for callers
        // that need it at once.
        this.localTrackList.postValue(tracks)
        return tracks
    }

    fun deleteLocalTrack(ids: List<String>) {
        // Tracks are deleted one id at a time, and an empty list deletes nothing.
        ids.forEach {
            this.trackRepository.deleteTrack(it)
        }
    }

    fun uploadTracks(trackIds: List<String>): NetworkBoundData<List<TrackCash.TrackInfo>> {
        val jwt = authenticationRepository.getJWT()
        // With a JWT, the repository's upload result is returned as is; without one, no tracks are
        // looked up.
        return if(jwt.data != null) {
            val tracks = trackRepository.findTracksByIds(trackIds)
            trackRepository.uploadTrack((jwt.data!! as LisaJWT).jwt, tracks)
       }
        else {
            // The error result carries the authentication-required string resource, so the UI can
            // show why the upload did not start.
            NetworkBoundData(null, null, null, LoadingStatus.ERROR, null, R.string.pleaseAuthenticateForUsingApp)
        }
    }
}
