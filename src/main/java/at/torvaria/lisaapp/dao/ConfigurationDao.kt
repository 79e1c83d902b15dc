/*
 * Saves app data as JSON strings under fixed keys through the base class's saveConfiguration and
 * reads it back with getConfiguration, using the gson instance inherited from
 * BaseConfigurationDao. Each save/load pair shares one key from CacheInfoKey. Each load wraps the
 * parsed object in NetworkBoundData: a stored string yields FROM_LOCAL_CACHE with SUCCESS. A
 * missing entry yields null data with LOCAL_CACHE_NOT_AVAILABLE and ERROR. A value can only be
 * loaded after its matching save has run.
 */
package at.torvaria.lisaapp.dao

import at.torvaria.baselibrary.dao.BaseConfigurationDao
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.model.LisaOrganisation
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.MemberDetails
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

open class ConfigurationDao(database: LisaDatabaseHelper, gson: Gson) : BaseConfigurationDao(database, gson) {

    /**
     * A save and its matching load must use the same constant, and the string value is the real
     * storage key. Changing a string leaves entries written under the old string unreachable, so
     * those loads report the cache as unavailable.
     */
    class CacheInfoKey {
        companion object {
            val MEMBER_DETAILS = "member_details"
            val JWT = "master_resource"
            val ORGANISATIONS = "organisations"
            val USER_MISSIONS = "user_missions"
            val USER_STATE = "user_state"
            val WAYPOINT_COMMENTS = "protocol_comments"
        }
    }

    fun saveMemberDetails(infoObject: MemberDetails) {
        saveConfiguration(CacheInfoKey.MEMBER_DETAILS, gson.toJson(infoObject))
    }

    /**
     * The lateinit variable is always assigned before return. The let lambda ends in an assignment
     * and yields Unit rather than null, so the run branch executes only when getConfiguration
     * returns null.
     */
    fun loadMemberDetails(): NetworkBoundData<MemberDetails> {
        lateinit var networkBoundData: NetworkBoundData<MemberDetails>

        getConfiguration(CacheInfoKey.MEMBER_DETAILS)
                ?.let {
                    // Gson parsing errors are not caught here, so malformed stored JSON propagates
                    // to the caller instead of producing an ERROR result.
                    networkBoundData = NetworkBoundData.Factory.create(gson.fromJson<MemberDetails>(it),
                            DataStatus.FROM_LOCAL_CACHE, LoadingStatus.SUCCESS)
                }
                ?: run {
                    // Callers must check the status before using the data, because the payload is
                    // null in this branch.
                    networkBoundData = NetworkBoundData.Factory.create(null,
                            DataStatus.LOCAL_CACHE_NOT_AVAILABLE, LoadingStatus.ERROR)
                }

        return networkBoundData
    }

    fun saveUserMissionState(infoObject: LisaUserMission.MissionState) {
        saveConfiguration(CacheInfoKey.USER_STATE, gson.toJson(infoObject))
    }

    /**
     * This follows the same stored-or-missing pattern as loadMemberDetails, under the USER_STATE
     * key.
     */
    fun loadUserMissionState(): NetworkBoundData<LisaUserMission.MissionState> {
        lateinit var networkBoundData: NetworkBoundData<LisaUserMission.MissionState>

        getConfiguration(CacheInfoKey.USER_STATE)
                ?.let {
                    networkBoundData = NetworkBoundData.Factory.create(gson.fromJson<LisaUserMission.MissionState>(it),
                            DataStatus.FROM_LOCAL_CACHE, LoadingStatus.SUCCESS)
                }
                ?: run {
                    networkBoundData = NetworkBoundData.Factory.create(null,
                            DataStatus.LOCAL_CACHE_NOT_AVAILABLE, LoadingStatus.ERROR)
                }

        return networkBoundData
    }

    fun saveJWT(infoObject: LisaJWT) {
        saveConfiguration(CacheInfoKey.JWT, gson.toJson(infoObject))
    }

    /**
     * The JWT is stored under the key string held in CacheInfoKey.JWT rather than one named after
     * the token, so loadJWT and saveJWT must keep sharing that constant.
     */
    fun loadJWT(): NetworkBoundData<LisaJWT> {
        lateinit var networkBoundData: NetworkBoundData<LisaJWT>

        getConfiguration(CacheInfoKey.JWT)
                ?.let {
                    networkBoundData = NetworkBoundData.Factory.create(gson.fromJson<LisaJWT>(it),
                            DataStatus.FROM_LOCAL_CACHE, LoadingStatus.SUCCESS)
                }
                ?: run {
                    networkBoundData = NetworkBoundData.Factory.create(null,
                            DataStatus.LOCAL_CACHE_NOT_AVAILABLE, LoadingStatus.ERROR)
                }

        return networkBoundData
    }

    /**
     * An empty list is stored as the JSON "[]", so a later load returns an empty list with
     * SUCCESS, not the unavailable case.
     */
    fun saveOrganisations(infoObject: List<LisaOrganisation>) {
        saveConfiguration(CacheInfoKey.ORGANISATIONS, gson.toJson(infoObject))
    }

    fun loadOrganisations(): NetworkBoundData<List<LisaOrganisation>> {
        lateinit var networkBoundData: NetworkBoundData<List<LisaOrganisation>>

        getConfiguration(CacheInfoKey.ORGANISATIONS)
                ?.let {
                    // Kotson's reified fromJson passes the full generic type to Gson, so list
                    // elements are built as LisaOrganisation objects rather than untyped maps.
                    networkBoundData = NetworkBoundData.Factory.create(gson.fromJson<List<LisaOrganisation>>(it),
                            DataStatus.FROM_LOCAL_CACHE, LoadingStatus.SUCCESS)
                }
                ?: run {
                    networkBoundData = NetworkBoundData.Factory.create(null,
                            DataStatus.LOCAL_CACHE_NOT_AVAILABLE, LoadingStatus.ERROR)
                }

        return networkBoundData
    }

    fun saveUserMissions(infoObject: List<LisaUserMission>) {
        saveConfiguration(CacheInfoKey.USER_MISSIONS, gson.toJson(infoObject))
    }

    /**
     * This works like loadOrganisations, but the parsed elements are LisaUserMission objects.
     */
    fun loadUserMissions(): NetworkBoundData<List<LisaUserMission>> {
        lateinit var networkBoundData: NetworkBoundData<List<LisaUserMission>>

        getConfiguration(CacheInfoKey.USER_MISSIONS)
                ?.let {
                    networkBoundData = NetworkBoundData.Factory.create(gson.fromJson<List<LisaUserMission>>(it),
                            DataStatus.FROM_LOCAL_CACHE, LoadingStatus.SUCCESS)
                }
                ?: run {
                    networkBoundData = NetworkBoundData.Factory.create(null,
                            DataStatus.LOCAL_CACHE_NOT_AVAILABLE, LoadingStatus.ERROR)
                }

        return networkBoundData
    }

    /**
     * The protocol comments are stored under the WAYPOINT_COMMENTS constant, so this method and
     * loadProtocolComments must both reference that constant.
     */
    fun saveProtocolComments(infoObject: List<String>) {
        saveConfiguration(CacheInfoKey.WAYPOINT_COMMENTS, gson.toJson(infoObject))
    }

    fun loadProtocolComments(): NetworkBoundData<List<String>> {
        lateinit var networkBoundData: NetworkBoundData<List<String>>

        getConfiguration(CacheInfoKey.WAYPOINT_COMMENTS)
                ?.let {
                    networkBoundData = NetworkBoundData.Factory.create(gson.fromJson<List<String>>(it),
                            DataStatus.FROM_LOCAL_CACHE, LoadingStatus.SUCCESS)
                }
                ?: run {
                    networkBoundData = NetworkBoundData.Factory.create(null,
                            DataStatus.LOCAL_CACHE_NOT_AVAILABLE, LoadingStatus.ERROR)
                }

        return networkBoundData
    }
}
