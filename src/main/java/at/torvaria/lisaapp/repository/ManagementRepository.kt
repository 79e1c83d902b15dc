/*
 * Loads organisations, user missions, mission state, GeoJSON features and tracks, each by handing
 * a DAO loader, a network loader, a cache-info lookup and a LiveData to advancedStagedLoading.
 * Every network loader sends the JWT as a Bearer header and runs the call synchronously with
 * execute(). On a successful response with a body, it stores the data, stamps cache info under a
 * key and returns FROM_SERVER data; otherwise it returns ERROR with no data. The same key string
 * ties together stored rows, cache timestamps and configuration values, so the loaders and the
 * save, remove and delete methods must use matching keys. The methods that assign LiveData.value
 * directly must run on the main thread.
 */
package at.torvaria.lisaapp.repository

import androidx.lifecycle.MutableLiveData

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.baselibrary.repository.CacheableRepository
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.LisaFeatureDao
import at.torvaria.lisaapp.dao.model.LisaFeature
import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.LisaUserMission.MissionState.State.SIGN_IN
import at.torvaria.lisaapp.dao.model.TrackFeature
import at.torvaria.lisaapp.dao.model.getStateByMissionId

import com.crashlytics.android.Crashlytics

/**
 * Cache lifetime of 7 days.
 */
class ManagementRepository(
        val configurationDao: ConfigurationDao,
        val featureDao: LisaFeatureDao,
        val geoApiService: GeoApiService,
        val cashInfoDao: CacheInfoDao,
        val prefDao: ConfSharedPreferenceDao,
        var lisaApiService: LisaApiService
) : CacheableRepository(ONE_WEEK_IN_MS) {

    /**
     * Keys for feature rows, cache timestamps and configuration values owned by this repository.
     * TRACK_BY_ID appends the id with no separator, so track "42" gets "track_by_id42" and every
     * track has its own entry.
     */
    class CacheInfoKey {
        companion object {
            val GEOJSON = "geo_json"
            val TRACKS = "tracks"
            fun TRACK_BY_ID(trackId: String) = "track_by_id$trackId"
        }
    }

    /**
     * Default LiveData targets for the loaders; getUserMissions may be given another target, and
     * getTrackById always uses the caller's.
     */
    val organisations: MutableLiveData<NetworkBoundData<List<LisaOrganisation>>> = MutableLiveData()
    val userMissions: MutableLiveData<NetworkBoundData<List<LisaUserMission>>> = MutableLiveData()
    val featureByMissionData: MutableLiveData<NetworkBoundData<List<LisaFeature>>> = MutableLiveData()
    val featureTracks: MutableLiveData<NetworkBoundData<List<TrackFeature>>> = MutableLiveData()
    val userMissionState: MutableLiveData<NetworkBoundData<LisaUserMission.MissionState>> = MutableLiveData()

    /**
     * The tryUpdateFromNetwork flag only chooses which CacheableMode is passed on:
     * TryUpdateFromNetwork when true, Regular otherwise.
     */
    fun getOrganisations(jwt: String, tryUpdateFromNetwork: Boolean = false)
            : NetworkBoundData<List<LisaOrganisation>> {
        val key = ConfigurationDao.CacheInfoKey.ORGANISATIONS
        // A non-successful response and a null body both produce ERROR, and in either case nothing
        // is stored or stamped.
        return advancedStagedLoading(
                loadFromDao = { configurationDao.loadOrganisations() },
                loadFromNetwork = {
                    val respons = lisaApiService.organisations("Bearer $jwt").execute()

                    if (!respons.isSuccessful)
                        return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                    respons.body()?.let {
                        // The data is saved before the cache info is stamped, so if the save
                        // throws, no timestamp is written.
                        configurationDao.saveOrganisations(it)
                        cashInfoDao.saveCacheInfo(key)
                        NetworkBoundData(data = it, dataStatus = DataStatus.FROM_SERVER,
                                networkStatus = LoadingStatus.SUCCESS)
                    } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                },
                loadCacheInfo = { -> cashInfoDao.getCacheInfo(key) },
                liveData = organisations,
                cacheableMode = if (tryUpdateFromNetwork) CacheableMode.TryUpdateFromNetwork() else CacheableMode.Regular())
    }

    /**
     * The network path needs two successful requests, the mission list and then the states list,
     * and merges them. A given liveData replaces the userMissions field as the target, and action
     * is passed through unchanged.
     */
    fun getUserMissions(jwt: String, action: String = "general", tryUpdateFromNetwork: Boolean = false,
                        liveData: MutableLiveData<NetworkBoundData<List<LisaUserMission>>>? = null)
            : NetworkBoundData<List<LisaUserMission>> {
        val key = ConfigurationDao.CacheInfoKey.USER_MISSIONS
        return advancedStagedLoading(
                loadFromDao = { configurationDao.loadUserMissions() },
                loadFromNetwork = {
                    val response = lisaApiService.userMissions("Bearer $jwt").execute()
                    if (!response.isSuccessful)
                        return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                    response.body()?.let { result ->
                        val missionStateRespons = lisaApiService.userMissionsStates("Bearer $jwt").execute()
                        // The states request is sent only after a non-null mission body. If it
                        // fails, nothing is saved, including no active mission id.
                        if (!missionStateRespons.isSuccessful)
                            return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                        missionStateRespons.body()?.let { states ->
                            val userMissions = result.map { mission ->
                                val userMissionState = states.getStateByMissionId(mission.id)

                                // This runs in result order, so when several missions are in
                                // SIGN_IN, each one's id and state is written in turn.
                                if (userMissionState != null && userMissionState.missionState == SIGN_IN) {
                                    prefDao.setActiveMissionId(mission.id)
                                    configurationDao.saveUserMissionState(userMissionState)
                                }
                                // A mission with no matching entry in the states list is paired
                                // with a null state.
                                LisaUserMission(mission, userMissionState)
                            }
                            // The whole merged list is stored at once, and only then is
                            // USER_MISSIONS stamped.
                            configurationDao.saveUserMissions(userMissions)
                            cashInfoDao.saveCacheInfo(key)
                            NetworkBoundData(data = userMissions, dataStatus = DataStatus.FROM_SERVER,
                                    networkStatus = LoadingStatus.SUCCESS)
                        } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                    } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                },
                loadCacheInfo = { -> cashInfoDao.getCacheInfo(key) },
                liveData = liveData ?: userMissions,
                action = action,
                cacheableMode = if (tryUpdateFromNetwork) CacheableMode.TryUpdateFromNetwork()
                else CacheableMode.Regular())
    }

    /**
     * Fetches the single current mission state and stores it under USER_STATE, the same key that
     * saveUserMissionState and deleteUserMissionState use.
     */
    fun getUserMissionsState(jwt: String, action: String = "general", tryUpdateFromNetwork: Boolean = false)
            : NetworkBoundData<LisaUserMission.MissionState> {
        val key = ConfigurationDao.CacheInfoKey.USER_STATE
        return advancedStagedLoading(
                loadFromDao = { configurationDao.loadUserMissionState() },
                loadFromNetwork = {
                    val response = lisaApiService.userMissionsState("Bearer $jwt").execute()
                    if (!response.isSuccessful)
                        return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                    response.body()?.let { result ->
                        configurationDao.saveUserMissionState(result)
                        cashInfoDao.saveCacheInfo(key)
                        NetworkBoundData(data = result, dataStatus = DataStatus.FROM_SERVER,
                                networkStatus = LoadingStatus.SUCCESS)
                    } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                },
                loadCacheInfo = { -> cashInfoDao.getCacheInfo(key) },
                liveData = userMissionState,
                action = action,
                cacheableMode = if (tryUpdateFromNetwork) CacheableMode.TryUpdateFromNetwork()
                else CacheableMode.Regular())
    }

    /**
     * Local write with no network call: it stores the state, publishes it as FROM_LOCAL_CACHE with
     * a successful loading status, and refreshes the USER_STATE timestamp.
     */
    fun saveUserMissionState(userMissionsState: LisaUserMission.MissionState) {
        val key = ConfigurationDao.CacheInfoKey.USER_STATE
        configurationDao.saveUserMissionState(userMissionsState)
        userMissionState.value = NetworkBoundData(data = userMissionsState, dataStatus = DataStatus.FROM_LOCAL_CACHE,
                loadingStatus = LoadingStatus.SUCCESS)
        cashInfoDao.saveCacheInfo(key)
    }

    /**
     * Clears the stored state, the LiveData and the cache timestamp under the USER_STATE key.
     */
    fun deleteUserMissionState() {
        val key = ConfigurationDao.CacheInfoKey.USER_STATE
        configurationDao.deleteConfiguration(key)
        // Observers receive null here, not an empty NetworkBoundData.
        userMissionState.value = null
        cashInfoDao.deleteChacheInfo(key)
    }

    /**
     * Bypasses advancedStagedLoading and publishes to no LiveData. It asks the server to toggle a
     * mission, then writes the returned state into the matching entry of the locally stored
     * mission list.
     */
    fun toggleMissionState(jwt: String, missionId: Long): NetworkBoundData<LisaUserMission.MissionState> = try {
        val response = lisaApiService.toggleState("Bearer $jwt", missionId).execute()
        if (!response.isSuccessful)
            NetworkBoundData(networkStatus = LoadingStatus.ERROR)
        else response.body()?.let { result ->
            configurationDao.loadUserMissions().let { resourceData ->
                if (resourceData.hasData()) { // if data received, else nothing to update
                    // The stored list is copied so that one entry can be replaced. hasData()
                    // guards the !!. When there is no stored list, the result is ERROR even though
                    // the server call succeeded.
                    val missionList = resourceData.data!!.toMutableList()
                    // Linear search by mission id: with stored ids [3, 7, 9] and a returned
                    // missionId of 7, the index becomes 1.
                    var indexToUpdate = -1
                    for (i in missionList.indices)
                        if (missionList[i].mission.id == result.missionId) {
                            indexToUpdate = i
                            break
                        }
                    // If no mission has the returned id, the index stays -1, this lookup throws,
                    // and the catch below returns an error.
                    val userMission = missionList[indexToUpdate]
                    // The state is set on the stored object itself, and the next line writes that
                    // same object back into its slot.
                    userMission.state = result
                    missionList[indexToUpdate] = userMission

                    // Only the missions list is rewritten. The USER_STATE configuration,
                    // userMissionState and the cache timestamps are left as they were.
                    configurationDao.saveUserMissions(missionList)
                    NetworkBoundData(data = result, dataStatus = DataStatus.FROM_SERVER, networkStatus = LoadingStatus.SUCCESS)
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            }
        } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
    } catch (e: Exception) {
        // Any exception, network ones included, ends here. The result carries a network error and
        // no data.
        logger.error("Error when toggle mission", e)
        // The exception goes both to the logger and to Crashlytics before the error result is
        // returned.
        Crashlytics.logException(e)
        NetworkBoundData(networkStatus = LoadingStatus.ERROR)
    }

    /**
     * Always uses TryUpdateFromNetwork. missionId is used only in the request, and the features
     * are stored under the single GEOJSON key, so loadFromDao returns whatever mission was stored
     * last.
     */
    fun getGeojson(jwt: String, missionId: Long, action: String = "general")
            : NetworkBoundData<List<LisaFeature>> {
        val key = CacheInfoKey.GEOJSON
        // The local loader reports FROM_LOCAL_CACHE and SUCCESS even when the stored list is
        // empty.
        return advancedStagedLoading(loadFromDao = {
            NetworkBoundData(data = featureDao.findFeatureByKey(key).map {
                LisaFeature(it)
            }, dataStatus = DataStatus.FROM_LOCAL_CACHE, loadingStatus = LoadingStatus.SUCCESS)
        }, loadFromNetwork = {
            val response = geoApiService.getGeojson("Bearer $jwt", missionId).execute()
            if (!response.isSuccessful)
                return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            response.body()?.let { result ->
                val geojsonList = (result.features()?.map {
                    // A body whose features() is null gives an empty list, which is still saved,
                    // stamped and returned as success.
                    LisaFeature(it)
                } ?: listOf())
                featureDao.saveLisaFeature(geojsonList, key)
                cashInfoDao.saveCacheInfo(key)
                NetworkBoundData(data = geojsonList, dataStatus = DataStatus.FROM_SERVER,
                        networkStatus = LoadingStatus.SUCCESS)
            } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
        },
                loadCacheInfo = { cashInfoDao.getCacheInfo(key) },
                liveData = featureByMissionData, action = action,
                cacheableMode = CacheableMode.TryUpdateFromNetwork())
    }

    /**
     * Reads only local GEOJSON rows and returns the first row with this id as a LisaFeature, or
     * null when none matches.
     */
    fun getGeojsonById(id: Long) =
            featureDao.findFeatureByIdWithKey(CacheInfoKey.GEOJSON, id).firstOrNull()?.let { feature ->
                LisaFeature(feature)
            }


    /**
     * Removes the feature rows only; the GEOJSON cache timestamp is left in place.
     */
    fun removeGeojson() {
        featureDao.deleteByKey(CacheInfoKey.GEOJSON)
    }

    /**
     * Loads one track's features under its own TRACK_BY_ID key into the caller's LiveData, always
     * in TryUpdateFromNetwork mode and with the default action.
     */
    fun getTrackById(jwt: String, trackId: String, liveData: MutableLiveData<NetworkBoundData<List<LisaFeature>>>): NetworkBoundData<List<LisaFeature>> {
        val key = CacheInfoKey.TRACK_BY_ID(trackId)
        return advancedStagedLoading(loadFromDao = {
            NetworkBoundData(data = featureDao.findFeatureByKey(key).map {
                LisaFeature(it)
            }, dataStatus = DataStatus.FROM_LOCAL_CACHE, loadingStatus = LoadingStatus.SUCCESS)
        }, loadFromNetwork = {
            val response = geoApiService.getTrack("Bearer $jwt", trackId).execute()
            if (!response.isSuccessful)
                return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            response.body()?.let { result ->
                val geojsonList = (result.features()?.map {
                    LisaFeature(it)
                } ?: listOf())
                featureDao.saveLisaFeature(geojsonList, key)
                cashInfoDao.saveCacheInfo(key)
                NetworkBoundData(data = geojsonList, dataStatus = DataStatus.FROM_SERVER,
                        networkStatus = LoadingStatus.SUCCESS)
            } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
        },
                loadCacheInfo = { cashInfoDao.getCacheInfo(key) },
                liveData = liveData,
                cacheableMode = CacheableMode.TryUpdateFromNetwork())
    }

    /**
     * Clears the configuration value, the feature rows and the cache info for this one track. No
     * LiveData is reset, because the caller owns the target passed to getTrackById.
     */
    fun removeTrackById(trackId: String) {
        val key = CacheInfoKey.TRACK_BY_ID(trackId)
        configurationDao.deleteConfiguration(key)
        featureDao.deleteByKey(key)
        cashInfoDao.deleteChacheInfo(key)
    }

    /**
     * Whatever tryUpdateFromNetwork is, a stored list only counts as local cache when it belongs
     * to the requested mission.
     */
    fun getTracks(jwt: String,
                  tryUpdateFromNetwork: Boolean = false,
                  missionId: Long)
            : NetworkBoundData<List<TrackFeature>> {
        // One key for every mission's tracks, so loading another mission replaces the stored list.
        // Tracks count as cached only while the key's fetch time and mission id are stored:
        // deleteTracks removes them.
        val key = CacheInfoKey.TRACKS
        return advancedStagedLoading(
                loadFromDao = {
                    NetworkBoundData(data = featureDao.findFeatureByKey(key).map {
                        // The rows are returned either way, but they are marked
                        // LOCAL_CACHE_NOT_AVAILABLE when there is no fetch time or the stored
                        // mission id differs: with tracks stored for mission 5, a request for 8
                        // compares "5" with "8" and takes that branch.
                        TrackFeature(it)
                    }, dataStatus = if (cashInfoDao.getCacheInfo(key).localCacheDate == null
                                    || configurationDao.getConfiguration(key) != missionId.toString()) DataStatus.LOCAL_CACHE_NOT_AVAILABLE
                                    else DataStatus.FROM_LOCAL_CACHE, loadingStatus = LoadingStatus.SUCCESS)
                },
                loadFromNetwork = {
                    val response = geoApiService.getUserTracks("Bearer $jwt", missionId).execute()
                    if (!response.isSuccessful)
                        return@advancedStagedLoading NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                    response.body()?.let { result ->
                        val tracks = (result.features()?.map {
                            TrackFeature(it)
                        } ?: listOf())
                        // All three writes are needed before loadFromDao will later report
                        // FROM_LOCAL_CACHE for this mission: the rows, the mission id as a string,
                        // and the timestamp.
                        featureDao.saveTrackFeature(tracks, key)
                        configurationDao.saveConfiguration(key, missionId.toString())
                        cashInfoDao.saveCacheInfo(key)
                        NetworkBoundData(data = tracks, dataStatus = DataStatus.FROM_SERVER,
                                networkStatus = LoadingStatus.SUCCESS)
                    } ?: NetworkBoundData(networkStatus = LoadingStatus.ERROR)
                },
                loadCacheInfo = { cashInfoDao.getCacheInfo(key) },
                liveData = featureTracks,
                cacheableMode = if (tryUpdateFromNetwork) CacheableMode.TryUpdateFromNetwork()
                else CacheableMode.Regular())
    }

    /**
     * Searches the shared TRACKS list, not the per-track key, so it finds only tracks of the
     * mission loaded last. It returns the first track with an equal trackId, or null.
     */
    fun getTrackById(trackId: String) = featureDao.findFeatureByKey(CacheInfoKey.TRACKS).map {
        TrackFeature(it)
    }.firstOrNull {
        it.trackId == trackId
    }

    /**
     * Clears the stored tracks, the LiveData and cache timestamp for the shared tracks key.
     */
    fun deleteTracks() {
        val key = CacheInfoKey.TRACKS
        configurationDao.deleteConfiguration(key)
        featureDao.deleteByKey(key)
        // Observers receive null after the stored tracks are gone.
        featureTracks.value = null
        cashInfoDao.deleteChacheInfo(key)
    }
}
