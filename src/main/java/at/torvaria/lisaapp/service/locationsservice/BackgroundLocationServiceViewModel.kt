/*
 * Builds the repositories used to upload live track positions, and performs the upload. create
 * wires a shared-preferences config DAO and three API services, all pointed at the same base URL,
 * into the two repositories. The lateinit fields are set only in create, so an instance made with
 * the plain constructor throws on the first addLivePos call.
 */
package at.torvaria.lisaapp.service.locationsservice

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.baselibrary.dao.util.HttpClientFactory
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import at.torvaria.lisaapp.extenstion.getAsTrackPosUploadDto
import at.torvaria.lisaapp.repository.AuthenticationApiService
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import at.torvaria.lisaapp.repository.LisaTrackUploadRepository
import at.torvaria.lisaapp.repository.UserApiService

class BackgroundLocationServiceViewModel {
    private lateinit var locationServiceRepository: LisaTrackUploadRepository
    private lateinit var authenticationRepository: AuthenticationRepository
    companion object {
        fun create(baseUrl: String, context: Context): BackgroundLocationServiceViewModel {

            val viewModel = BackgroundLocationServiceViewModel()

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val gson = GsonFactory.create(GsonModel.GENERAL)
            val confDao = ConfSharedPreferenceDao(prefs, gson)

            // Each API service gets its own HTTP client from a separate HttpClientFactory.create()
            // call.
            val lisaTrackUploadApiService = LisaTrackUploadApiService.create(
                HttpClientFactory.create(), baseUrl
            )
            val userApiService = UserApiService.create(
                HttpClientFactory.create(), baseUrl
            )
            val authenticationService = AuthenticationApiService.create(
                HttpClientFactory.create(), baseUrl
            )

            viewModel.locationServiceRepository = LisaTrackUploadRepository(lisaTrackUploadApiService)
            viewModel.authenticationRepository = AuthenticationRepository(confDao, userApiService, authenticationService)



            return viewModel
        }
    }

    /**
     * postValue lets addLivePos run off the main thread. Because LiveData may merge posts made
     * before the main thread handles them, observers can miss LOADING when the result follows
     * quickly.
     */
    val uploadLivePos=MutableLiveData<NetworkBoundData<TrackCash.TrackInfo>>()
    /**
     * Posts LOADING, then posts the outcome and also returns it, so callers can use the return
     * value or observe uploadLivePos. Locations default to an empty list.
     */
    fun addLivePos(track:TrackCash.TrackInfo,locations: List<Location> = emptyList()):NetworkBoundData<TrackCash.TrackInfo> {

        uploadLivePos.postValue(NetworkBoundData(loadingStatus = LoadingStatus.LOADING))
        val jwt = authenticationRepository.getJWT()
        // Without a JWT, no upload request is made; an ERROR carrying the "please authenticate"
        // string resource is posted and returned instead.
        return if (jwt.data != null) {
            val result = locationServiceRepository.addLivePos(
                jwt.data!!.jwt,
                locations.getAsTrackPosUploadDto(track.uuid, track.missionId, track.state)
            )
           uploadLivePos.postValue(result)
            result
        } else {
            NetworkBoundData<TrackCash.TrackInfo>(
                networkStatus = LoadingStatus.ERROR,
                networkMessage = R.string.pleaseAuthenticateForUsingApp
            ).apply {
                uploadLivePos.postValue(this)
            }
        }
    }
}
