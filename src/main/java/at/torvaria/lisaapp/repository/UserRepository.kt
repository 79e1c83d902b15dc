/*
 * Fetches member details for a JWT through the base class's staged loading, using the
 * configuration DAO as the local source, the user API as the network source and a cache-info entry
 * as a marker. Results are published in memberUser. Data from the network is saved locally, and
 * its cache entry written, before it is returned. deleteLocalData clears this state again,
 * together with stored credentials and the active mission.
 */
package at.torvaria.lisaapp.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.baselibrary.repository.CacheableRepository
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.model.MemberDetails

/**
 * Repo which encapsulates data access on member/user data
 */
class UserRepository(
    val configurationDao: ConfigurationDao,
    val userApiService: UserApiService,
    val cashInfoDao: CacheInfoDao,
    val prefConfigurationDao: ConfSharedPreferenceDao,
    val context: Context
) : CacheableRepository(Long.MAX_VALUE) {

    /**
     * getMemberDetails passes this as the loading target, and deleteLocalData posts null to it.
     */
    val memberUser = MutableLiveData<NetworkBoundData<MemberDetails>>()

    fun getMemberDetails(
        jwt: String,
        tryUpdateFromNetwork: Boolean = false
    ): NetworkBoundData<MemberDetails> {
        // The save in loadFromNetwork and the loadCacheInfo lookup share this key, so both must
        // change together.
        val cashKey = ConfigurationDao.CacheInfoKey.JWT

        // The tryUpdateFromNetwork flag only selects the cacheableMode: true gives
        // TryUpdateFromNetwork, false gives Regular.
        return advancedStagedLoading(
            loadFromDao = { configurationDao.loadMemberDetails() },
            loadFromNetwork = {
                val response = userApiService.memberDetails("Bearer $jwt").execute()
                if (response.isSuccessful) {
                    // A successful response with a null body skips saving and yields error code
                    // 1234.
                    response.body()
                        ?.also {
                            // The DAO save comes before the cache-info entry, so that entry is
                            // written only after the data is stored.
                            configurationDao.saveMemberDetails(it)
                            // no ttl needed, so just created an entry in the cache_info
                            cashInfoDao.saveCacheInfo(cashKey)
                        }
                        ?.let { NetworkBoundData.create(it, DataStatus.FROM_SERVER) }
                        ?: NetworkBoundData.error(1234)
                } else {
                    // A non-successful HTTP status returns error code 1 from the lambda, and
                    // nothing is saved.
                    return@advancedStagedLoading NetworkBoundData.error(1)
                }
            },
            loadCacheInfo = { cashInfoDao.getCacheInfo(cashKey) },
            liveData = memberUser,
            cacheableMode = if (tryUpdateFromNetwork) {
                CacheableMode.TryUpdateFromNetwork()
            } else {
                CacheableMode.Regular()
            }
        )
    }

    /**
     * postValue allows the call off the main thread. The active mission id -1 is written after the
     * five configuration entries and the username and password are removed.
     */
    fun deleteLocalData() {
        memberUser.postValue(null)
        configurationDao.deleteConfiguration(ConfigurationDao.CacheInfoKey.MEMBER_DETAILS)
        configurationDao.deleteConfiguration(ConfigurationDao.CacheInfoKey.JWT)
        configurationDao.deleteConfiguration(ConfigurationDao.CacheInfoKey.ORGANISATIONS)
        configurationDao.deleteConfiguration(ConfigurationDao.CacheInfoKey.USER_MISSIONS)
        configurationDao.deleteConfiguration(ConfigurationDao.CacheInfoKey.USER_STATE)
        prefConfigurationDao.deleteUsernameAndPassword()
        prefConfigurationDao.setActiveMissionId(-1)
    }
}
