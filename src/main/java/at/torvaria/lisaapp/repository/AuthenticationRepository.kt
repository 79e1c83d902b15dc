/*
 * Logs a user in and keeps the current token available, pairing each token with the user details
 * fetched right after it. Both public methods hand advancedStagedLoading the stored JWT loader,
 * the stored cache info, the shared authenticatedUser live data and a network block. The network
 * block first posts the credentials, then calls the user-details endpoint with the new token, and
 * persists the result only when both requests succeed with a body. authenticate stores the
 * credentials it was given, which getJWT later reads to log in again without user input.
 */
package at.torvaria.lisaapp.repository

import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.baselibrary.repository.CacheableRepository
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.AuthenticateRequestBody
import at.torvaria.lisaapp.dao.model.LisaJWT

class AuthenticationRepository(
        val configurationDao: ConfSharedPreferenceDao,
        val userApiService: UserApiService,
        val authenticationApiService: AuthenticationApiService) : CacheableRepository(Long.MAX_VALUE) {

    /**
     * Shared by both methods, so observers see the results of an explicit login and of a later
     * token refresh alike; getJWT also posts here when no credentials are stored.
     */
    val authenticatedUser = MutableLiveData<NetworkBoundData<LisaJWT>>()

    fun authenticate(username: String, password: String): NetworkBoundData<LisaJWT> {

        return advancedStagedLoading(
                loadFromDao = configurationDao::getJWT,
                loadFromNetwork = {
                    val authenticateCall = authenticationApiService.authenticate(
                            AuthenticateRequestBody(username, password)
                    )
                    val authenticateResponse = authenticateCall.execute()
                    if (!authenticateResponse.isSuccessful) {
                        // A failed login returns an error result and skips the user-details
                        // request, leaving the stored token and credentials untouched.
                        NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = R.string.invalidUsernameOrPassword)
                    } else {
                        authenticateResponse.body()?.let { jwtResponse ->

                            // this is just a 2 nd request as soon a token is providen to resolve the logged in user!
                            val userDetailsCall = userApiService.userDetails("Bearer ${jwtResponse.jwt}")
                            // execute() runs synchronously, so the network block blocks whichever
                            // thread advancedStagedLoading runs it on.
                            val userDetailsResponse = userDetailsCall.execute()

                            if (!userDetailsResponse.isSuccessful) {
                                NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = R.string.invalidUsernameOrPassword)
                            } else {
                                val userDetails = userDetailsResponse.body()
                                if (userDetails != null) {
                                    val lisaJWT = LisaJWT(jwtResponse.jwt, userDetails)

                                    // These are saved only after both requests succeed: first the
                                    // token with the user details, then its cache info, then the
                                    // credentials that getJWT relies on.
                                    configurationDao.saveJWT(lisaJWT)
                                    configurationDao.saveJWTCacheInfo()
                                    configurationDao.saveUsernameAndPassword(username, password)

                                    NetworkBoundData.Factory.create(lisaJWT, DataStatus.FROM_SERVER, LoadingStatus.SUCCESS)
                                } else {
                                    NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 1234)
                                }
                            }
                        } ?: run {
                            // Reached when the login response had no body; in that case the
                            // user-details request is never sent.
                            NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 1234)
                        }
                    }
                },
                loadCacheInfo = configurationDao::getJWTCacheInfo,
                liveData = authenticatedUser,
                cacheableMode = CacheableMode.ForceUpdateFromNetwork()
        )
    }

    /**
     * Renews the token from stored credentials. Unlike authenticate, it does not rewrite the
     * credentials, and it uses a regular cache mode rather than a forced network update.
     */
    fun getJWT(): NetworkBoundData<LisaJWT> {
        val usernameAndPassword = configurationDao.getUsernameAndPassword()
        // Both the username and the password must be stored; if either is null, no request is
        // made.
        return if (usernameAndPassword.first != null && usernameAndPassword.second != null) {

            return advancedStagedLoading(
                    loadFromDao = configurationDao::getJWT,
                    loadFromNetwork = {
                        val authenticateCall = authenticationApiService.authenticate(
                                AuthenticateRequestBody(usernameAndPassword.first!!, usernameAndPassword.second!!)
                        )
                        val authenticateResponse = authenticateCall.execute()
                        if (!authenticateResponse.isSuccessful) {
                            // Errors in this method carry the code 1 rather than a string
                            // resource.
                            NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 1)
                        } else {
                            authenticateResponse.body()?.let { jwtResponse ->

                                // this is just a 2 nd request as soon a token is providen to resolve the logged in user!
                                val userDetailsCall = userApiService.userDetails("Bearer ${jwtResponse.jwt}")
                                val userDetailsResponse = userDetailsCall.execute()

                                if (!userDetailsResponse.isSuccessful) {
                                    NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 1)
                                } else {
                                    val userDetails = userDetailsResponse.body()
                                    if (userDetails != null) {
                                        val lisaJWT = LisaJWT(jwtResponse.jwt, userDetails)

                                        configurationDao.saveJWT(lisaJWT)
                                        configurationDao.saveJWTCacheInfo()

                                        NetworkBoundData.Factory.create(lisaJWT, DataStatus.FROM_SERVER, LoadingStatus.SUCCESS)
                                    } else {
                                        NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 1234)
                                    }
                                }
                            } ?: run {
                                NetworkBoundData(networkStatus = LoadingStatus.ERROR, networkMessage = 1234)
                            }
                        }
                    },
                    loadCacheInfo = configurationDao::getJWTCacheInfo,
                    liveData = authenticatedUser,
                    // cached token counts as outdated after two hours
                    cacheableMode = CacheableMode.Regular(TWO_HOURS_IN_MS)
            )
        } else {
            // Published with postValue, so observers receive it asynchronously on the main thread,
            // while the caller gets the same object back at once.
            val noUserBound = NetworkBoundData<LisaJWT>(null, null, DataStatus.NOT_AVAILABLE, null, LoadingStatus.ERROR)
            authenticatedUser.postValue(noUserBound)
            noUserBound
        }
    }
}
