package at.torvaria.lisaapp.service.locationsservice

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.TrackCash
import at.torvaria.lisaapp.dao.model.TrackPosUploadDto

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.util.Date
import java.util.UUID
import java.util.concurrent.Future

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class BackgroundLocationService : LifecycleService() {

    companion object {
        val NOTIFICATION_ID = 12345678
        val MAX_LOCATION = 2_000
        val MAX_TRACK = 5

        val CHANNEL_ID = "channel_01"
        val TAG = BackgroundLocationService::class.java.simpleName
        val PACKAGE_NAME = "at.torvaria.mapboxlibrary.service.locationservice"

        val EXTRA_LOCATION = "$PACKAGE_NAME.extraLocation"
        val EXTRA_ACTIVITY_CLASS = "$PACKAGE_NAME.activityClass"
        val EXTRA_APP_NAME = "$PACKAGE_NAME.appName"
        val EXTRA_BASE_URL = "$PACKAGE_NAME.baseUrl"
        val EXTRA_APP_ICON = "$PACKAGE_NAME.appIcon"

        val EXTRA_STARTED_FROM_NOTIFICATION = "$PACKAGE_NAME.startedFromNotification"
        val EXTRA_CLOSE_SERVICE = "$PACKAGE_NAME.closeService"

        val ACTION_LOCATION_UPDATE_STATUS =
            "$PACKAGE_NAME.locationUpdateStatus"
        val ACTION_LOCATION_UPDATE =
            "$PACKAGE_NAME.locationupdate"

        private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10_000

        /**
         * The fastest rate for active location updates. Updates will never be more frequent
         * than this value.
         */
        private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2
    }

    private var appIcon: Int? = null
    private lateinit var appName: String
    private lateinit var baseUrl: String
    private lateinit var activityClass: Class<*>

    private var uploadFuture: Future<Unit>? = null
    var lastLocation: Location? = null
        private set
        get() = mLocation

    private val configDao = ConfSharedPreferenceDao.singleton()

    /**
     * Used to check whether the bound activity has really gone away and not unbound as part of an
     * orientation change. We create a foreground service notification only if the former takes
     * place.
     */
    private var mChangingConfiguration = false

    private lateinit var mNotificationManager: NotificationManager

    /**
     * Contains parameters used by [com.google.android.gms.location.FusedLocationProviderApi].
     */
    private lateinit var mLocationRequest: LocationRequest

    /**
     * Provides access to the Fused Location Provider API.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient

    /**
     * Callback for changes in location.
     */
    private lateinit var mLocationCallback: LocationCallback

    private lateinit var mServiceHandler: Handler

    /**
     * The current location.
     */
    private var mLocation: Location? = null

    /**
     * Returns the current track.
     */
    var currentTrackCash: TrackCash? = null
        private set
        get() = trackCash

    var currentTrackInfo: TrackCash.TrackInfo? = null
        private set
        get() = trackCash?.info

    var isRequestLocationUpdates: Boolean = false
        private set

    var doBufferPositions: Boolean = false
        /**
         * Buffering is active exactly while a track cache exists. It starts in
         * startBufferingPositions and ends when stopBufferingPositions completes.
         */
        private set
        get() = trackCash != null

    var lastUploadLocation: Location? = null
        private set

    internal var trackCash: TrackCash? = null

    private lateinit var notification: Notification
    private lateinit var viewModel: BackgroundLocationServiceViewModel

    var lastUploadTime: Date = Date()

    private var isInStopProcess: Boolean = false

    /**
     * Measured from the given date to now in milliseconds of Date.time, against the interval setting in seconds.
     */
    private fun isCacheStale(cacheDate: Date): Boolean {
        return Date().time - cacheDate.time > configDao.intervalInSecond * 1000L
    }

    var isInit: Boolean = false

    var isLivetracking: Boolean = false
        private set

    override fun onCreate() {
        super.onCreate()
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                onNewLocation(locationResult.lastLocation)
            }
        }

        createLocationRequest()
        fetchLastLocation()

        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = Handler(handlerThread.looper)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            // Create the channel for the notification
            val mChannel = NotificationChannel(
                CHANNEL_ID, name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Set the Notification Channel for the Notification Manager.
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Makes a request for location updates. A [SecurityException] is only logged.
     */
    fun requestLocationUpdates() {
        try {
            // The flag keeps the same callback from being registered twice. Updates arrive on the
            // Looper of the calling thread.
            if(!isRequestLocationUpdates){
                mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback, Looper.myLooper()
                )
                isRequestLocationUpdates = true
            }
        } catch (unlikely: SecurityException) {
            Log.e(
                TAG, "Lost location permission. Could not request updates. $unlikely"
            )
        }

    }

    private fun fetchLastLocation() {
        try {
            // The result arrives asynchronously, so mLocation can still be null right after
            // onCreate.
            mFusedLocationClient.lastLocation
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        mLocation = task.result
                    } else {
                        Log.w(TAG, "Failed to get location.")
                    }
                }
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission.$unlikely")
        }

    }

    /**
     * Called when the last client unbinds from this service. If this happens due to a
     * configuration change, nothing is done. Otherwise, this service becomes a foreground
     * service while location updates are requested.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.i(TAG, "Last client unbound from service")

        // A configuration change sets mChangingConfiguration, so the service does not go to the
        // foreground while the activity is only being recreated.
        if (!mChangingConfiguration && isRequestLocationUpdates) {
            Log.i(TAG, "Starting foreground service")

            startForeground(NOTIFICATION_ID, notification)
        }
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true // Ensures onRebind() is called when a client re-binds.
    }

    private val mBinder = LocalBinder()

    override fun onBind(intent: Intent): IBinder? {
        // Setup reads the intent extras once, from whichever of onBind or onStartCommand runs
        // first. createNotification needs appIcon and activityClass from here.
        if(!isInit){
            appIcon = intent.getIntExtra(EXTRA_APP_ICON, R.drawable.ic_play)
            appName = intent.getStringExtra(EXTRA_APP_NAME)
            baseUrl = intent.getStringExtra(EXTRA_BASE_URL)
            activityClass = Class.forName(intent.getStringExtra(EXTRA_ACTIVITY_CLASS))
            initViewModel()
            isInit = true
        }
        Log.i(TAG, "in onBind()")
        // A bound client is visible, so the foreground notification is removed. It is rebuilt here
        // so onUnbind has a current notification to show.
        stopForeground(true)
        mChangingConfiguration = false
        createNotification()
        return mBinder
    }

    private fun initViewModel() {
        viewModel = BackgroundLocationServiceViewModel.create(baseUrl, applicationContext)
        observeIfNotNull(viewModel.uploadLivePos){
            if(!it.hasData() && !it.isLoading())
                it.isError()
        }
    }

    override fun onRebind(intent: Intent?) {
        // Called when a client returns to the foreground and binds once again with this
        // service. The service should cease to be a foreground service when that happens.
        Log.i(TAG, "in onRebind()")
        stopForeground(true)
        mChangingConfiguration = false
        super.onRebind(intent)
    }

    override fun onDestroy() {
        removeLocationUpdates()
        // Drops any pending work on the service handler thread before the service goes away.
        mServiceHandler.removeCallbacksAndMessages(null)
        mServiceHandler.looper.quit()
        super.onDestroy()
    }

    /**
     * Callback for Location events.
     */
    private fun onNewLocation(location: Location) {

        if(trackCash != null){
            // Every point of a running track goes into the buffer. With live tracking, the buffer
            // is uploaded once the interval has passed. Both callbacks reset lastUploadTime, so
            // after a failure the next try also waits a full interval. When upload() skips, no
            // callback runs, lastUploadTime stays, and the next location tries again.
            if(!isInStopProcess) trackCash!!.addLocations(location)
            if(!isInStopProcess && isCacheStale(lastUploadTime) && isLivetracking) {
                upload(object: UploadLivePointCallback{
                    override fun onComplete(trackCash: ResultInfo) {
                        lastUploadTime = Date()
                    }
                    override fun onFailure(trackCash: TrackCash?) {
                        lastUploadTime = Date()
                    }
                })

            }
        }
        mLocation = location

        broadcastLastLocation()

        // Update notification content if running as a foreground service.
        if (serviceIsRunningInForeground(this)) {
            createNotification()
            mNotificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    private fun upload(callBack: UploadLivePointCallback){
        if(trackCash != null){
            // skip while a previous upload is still running
            if(uploadFuture == null || uploadFuture?.isDone() == true){
                uploadFuture = doAsync {
                    // With an empty buffer neither callback is called.
                    if (!trackCash!!.locations.isNullOrEmpty()) {
                        // Copied and counted before the network call, so points added on the
                        // main thread while it runs stay in the buffer after pollLocations.
                        val sent = ArrayList<Location>(trackCash!!.locations)
                        val countToRemove = sent.size
                        val data = viewModel.addLivePos(
                            trackCash!!.info,
                            sent
                        )
                        if (data.hasData())
                            lastUploadLocation = sent.lastOrNull()
                        if (data.hasData()) {
                            // Removed before this upload ends, so a stop that waits for it sends
                            // only the points still unsent.
                            trackCash!!.pollLocations(countToRemove)
                            uiThread {
                                callBack.onComplete(ResultInfo(trackCash!!, isLivetracking))
                            }
                        } else {
                            uiThread {
                                callBack.onFailure(null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the location request parameters.
     */
    private fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private fun broadcastLastLocation() {
        val intent = Intent(ACTION_LOCATION_UPDATE)
        intent.putExtra(EXTRA_LOCATION, mLocation)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }



    /**
     * Returns true if this is a foreground service.
     *
     * @param context The [Context].
     */
    fun serviceIsRunningInForeground(context: Context): Boolean {
        val manager = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        for (service in manager.getRunningServices(
                    Integer.MAX_VALUE
                )) {
            // A running service is matched by its class name and counts only when it is marked
            // foreground.
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A start from the notification with the close flag stops updates and removes the
        // notification. The service itself keeps running.
        if(intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false)){
           val closeService = intent.getBooleanExtra(EXTRA_CLOSE_SERVICE, false)
            if(closeService){
                removeLocationUpdates()
                mNotificationManager.cancel(NOTIFICATION_ID)

            }
        } else {
            if(!isInit){
                appIcon = intent.getIntExtra(EXTRA_APP_ICON, R.drawable.ic_play)
                appName = intent.getStringExtra(EXTRA_APP_NAME)
                baseUrl = intent.getStringExtra(EXTRA_BASE_URL)
                activityClass = Class.forName(intent.getStringExtra(EXTRA_ACTIVITY_CLASS))
                initViewModel()
                isInit = true
            }
            createNotification()
        }


        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY
    }

    fun startBufferingPositions(missionId: Long, enableLivetracking: Boolean = false){
        isLivetracking = enableLivetracking
        // The track id joins a random UUID, the mission id and the start time in milliseconds, for
        // example "<uuid>_42_1700000000000". Any existing trackCash is replaced, and the known
        // position, if there is one, seeds the new track.
        trackCash = TrackCash(TrackCash.TrackInfo(UUID.randomUUID().toString() + "_" + missionId + "_" + Date().time, Date(), missionId, TrackPosUploadDto.TrackState.RUNNING))
       if(mLocation != null){
           trackCash!!.addLocations(mLocation!!)
       }
    }

    fun stopBufferingPositions(callBack: UploadLivePointCallback){
        // While this flag is set, onNewLocation neither adds points nor starts uploads, so the
        // buffer stays as it is for the final upload.
        isInStopProcess = true

        // Captured now, so the point sent as the last position is the one known when stopping
        // began, not one that arrives later.
        val lastLocation = mLocation

        lastUploadLocation = null

        if(trackCash != null){
            if(isLivetracking){
                val prevUploadFuture = uploadFuture



                uploadFuture = doAsync {

                    // Waits for any running upload to finish, so the final batch and the FINISH
                    // state are sent after it and cannot overtake it.
                    prevUploadFuture?.get()

                    var countToRemove = 0
                    var failed = false
                    // upload current buffered
                        if (!trackCash!!.locations.isNullOrEmpty()) {
                            // Counted before the network call, so only the points actually sent
                            // are polled later.
                            countToRemove = trackCash!!.locations.size
                            val data = viewModel.addLivePos(
                                trackCash!!.info,
                                trackCash!!.locations.toList()
                            )
                            failed = !data.hasData()
                        }

                        // The state is set before the last-position call, so the server sees
                        // FINISH with that final point. If the buffered batch failed, it still
                        // carries FINISH.
                        trackCash!!.info.state = TrackPosUploadDto.TrackState.FINISH

                        // upload last position
                        val lastPositionData = viewModel.addLivePos(
                            trackCash!!.info,
                            if (lastLocation == null) emptyList<Location>() else listOf(
                                lastLocation
                            )
                        )

                        // Success needs both calls to succeed. Only then are the sent points
                        // removed. On failure the whole buffer goes to onFailure so the caller can
                        // keep it.
                        if (lastPositionData.hasData() && !failed) {
                            // remove current buffered
                            uiThread {
                                trackCash!!.pollLocations(countToRemove)
                                lastUploadTime = Date()
                                val trackCashOut = trackCash!!
                                isInStopProcess = false
                                trackCash = null

                                // The last position is appended to the returned cache after
                                // trackCash is cleared, so it never reaches a later upload of this
                                // service.
                                if (lastLocation != null) {
                                    trackCashOut.addLocations(lastLocation)
                                }
                                callBack.onComplete(ResultInfo(trackCashOut, isLivetracking))
                            }
                        } else {
                            uiThread {
                                lastUploadTime = Date()
                                val trackCashOut = trackCash
                                trackCash = null
                                isInStopProcess = false

                                if (lastLocation != null) {
                                    trackCashOut!!.addLocations(lastLocation)
                                }
                                callBack.onFailure(trackCashOut)
                            }
                        }
                    }

            } else {
                // insert last point
                lastUploadTime = Date()
                val trackCashOut = trackCash
                isInStopProcess = false
                trackCash = null
                if (lastLocation != null) {
                    trackCashOut!!.addLocations(lastLocation)
                }
                callBack.onComplete(ResultInfo(trackCashOut!!, isLivetracking))
            }
        } else {
            // No track was running, so the caller gets onFailure with null.
            isInStopProcess = false
            callBack.onFailure(null)
        }

    }

    /**
     * Removes location updates. A [SecurityException] is only logged.
     */
    fun removeLocationUpdates() {
        Log.i(TAG, "Removing location updates")
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
            // The flag is reset only when removal did not throw.
            isRequestLocationUpdates = false

        } catch (unlikely: SecurityException) {
            Log.e(
                TAG, "Lost location permission. Could not remove updates. $unlikely"
            )
        }

    }


    /**
     * Class used for the client Binder. Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    internal inner class LocalBinder : Binder() {
        internal val service: BackgroundLocationService
            get() = this@BackgroundLocationService
    }

    /**
     * Builds the notification used as part of the foreground service.
     */
    private fun createNotification() {

        val text = Utils.getLocationText(mLocation)

        // Intent used when the user clicks the "Launch" button on the notification.
        val launchActivityIntent =
            Intent(this, activityClass)

        val cancelIntent = Intent(this, BackgroundLocationService::class.java)
        cancelIntent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
        cancelIntent.putExtra(EXTRA_CLOSE_SERVICE, true)

        val cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent,  PendingIntent.FLAG_UPDATE_CURRENT)

        val activityPendingIntent = PendingIntent.getActivity(this, 0, launchActivityIntent, 0)

        // Build the notification's appearance.
        val builder = NotificationCompat.Builder(this)
            .addAction(R.drawable.mapbox_compass_icon, getString(R.string.launch_activity), activityPendingIntent)
            .addAction(R.drawable.ic_stop, getString(R.string.stop_service), cancelPendingIntent)
            .setContentText(text)
            .setContentTitle(Utils.getLocationTitle(this))
            .setPriority(3)
            .setSmallIcon(appIcon!!)
            .setTicker(text)
            .setWhen(System.currentTimeMillis())

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }


        notification = builder.build()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        Log.i("onConfigurationChanged", "dddddddd")
        // Reset in onBind and onRebind once the recreated activity binds again.
        mChangingConfiguration = true
    }

    interface UploadLivePointCallback {
        fun onComplete(trackCash: ResultInfo)
        fun onFailure(trackCash: TrackCash?)
    }

    data class ResultInfo(val cash: TrackCash, val isLiveTracking: Boolean)


}
