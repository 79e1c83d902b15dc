/*
 * Binds callers to BackgroundLocationService, starting the service first when it is not running,
 * and hands the bound instance out wrapped in a ServiceAdapter. Requests for the service made
 * before the binding completes wait in a list, which onServiceConnected empties in order. Location
 * broadcasts arrive through LocalBroadcastManager in Receiver, which passes each one to the
 * listeners held by ChangeReceiver. The lifecycle methods link the pieces: onStart and onStop
 * register and unregister the receiver, onResume and onPause bind and unbind, and onDestroy drops
 * all pending callbacks and listeners.
 */
package at.torvaria.lisaapp.service.locationsservice

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.torvaria.lisaapp.dao.model.TrackCash
import java.util.concurrent.CopyOnWriteArrayList

class BackgroundLocationServiceConnector(
    val context: Context,
    val activityLaunchClass: String,
    val activityIcon: Int,
    val activityName: Int,
    val baseUrl:String
) {


    var mService: ServiceAdapter? = null
    val requestLocationUpdates=MutableLiveData<Boolean>()

    /**
     * Records whether a binding exists, so unbindService only calls unbind when there is something
     * to release; Android throws IllegalArgumentException when a connection that is not bound is
     * unbound.
     */
    private var mBound = false
    /**
     * Keeps the receiver from being registered twice, or unregistered when it was never
     * registered.
     */
    private var isRegisterReceiver = false
    private val receiver = Receiver()
    private val changeReceiver =ChangeReceiver()
    private val onServiceReadyCallbackList = mutableListOf<OnServiceReadyCallback>()

    /**
     * When the service is not yet connected, the callback is stored and runs later from
     * onServiceConnected; otherwise it runs at once on the calling thread. Callbacks are not
     * deduplicated, so adding the same one twice while waiting makes it fire twice.
     */
    @UiThread
    fun getServiceAsync(callback: OnServiceReadyCallback) {
        if (mService == null) {
            serviceCallback.addOnServiceReadyCallback(callback)
        } else {
            callback.onServiceReady(mService!!)
        }
    }

    private val serviceCallback = ServiceCallback()




    /** Defines callbacks for service binding, passed to bindService()  */
    private val mServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {
            // We've bound to BackgroundLocationService, cast the IBinder and get the service instance
            val binder = service as BackgroundLocationService.LocalBinder
            // mService must be set before the queued callbacks are drained, because
            // ServiceCallback.onServiceReady dereferences it with !!.
            mService = ServiceAdapter(binder.service)
            serviceCallback.onServiceReady()
            mBound = true

        }

        override fun onServiceDisconnected(name: ComponentName) {

            // After a disconnect, getServiceAsync queues requests again until the service
            // reconnects.
            mService = null
            mBound = false

        }
    }

    fun isServiceRunning(): Boolean {
        return isServiceRunning(BackgroundLocationService::class.java)
    }

    /**
     * Finds the service by comparing class names against the running-services list. A null
     * ActivityManager makes the !! throw.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (service in manager!!.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            } // end if
        } // end for
        return false
    }

    /**
     * A running service is only bound. Otherwise it is started first, so it outlives the binding,
     * and then bound. The result is false when startService returns null, meaning no matching
     * service component was found.
     */
    fun bindOrStartService():Boolean = when {
        isServiceRunning() -> bindService()
        startService() -> bindService()
        else -> false
    }



    private fun registerReceiver() {
        if (!isRegisterReceiver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(BackgroundLocationService.ACTION_LOCATION_UPDATE)

            LocalBroadcastManager.getInstance(context.applicationContext)
                .registerReceiver(receiver, intentFilter)
            isRegisterReceiver = true
        }
    }
    private fun unregisterReceiver() {
        if (isRegisterReceiver) {
            LocalBroadcastManager.getInstance(context.applicationContext)
                .unregisterReceiver(receiver)
            isRegisterReceiver = false
        }
    }

    /**
     * Binds only to a service that is already running, so resuming never creates the service. The
     * bind result is ignored.
     */
    fun bindServiceIfExist(){
        when {
            isServiceRunning() -> bindService()
        }
    }



    private fun startService(): Boolean {
        val serviceIntent =
            Intent(context, BackgroundLocationService::class.java)
        // Passes the same extras as bindService, so the service gets the launch activity class,
        // icon, app name and base URL no matter which path creates it. activityName is a string
        // resource id, resolved to text here.
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_ACTIVITY_CLASS, activityLaunchClass)
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_APP_ICON, activityIcon)
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_APP_NAME, context.getString(activityName))
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_BASE_URL, baseUrl)
        return context.startService(serviceIntent) != null
    }

    private fun bindService(): Boolean {
        val serviceIntent =
            Intent(context, BackgroundLocationService::class.java)
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_ACTIVITY_CLASS, activityLaunchClass)
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_APP_ICON, activityIcon)
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_APP_NAME, context.getString(activityName))
        serviceIntent.putExtra(BackgroundLocationService.EXTRA_BASE_URL, baseUrl)

        // Binding through the application context keeps the binding from depending on the lifetime
        // of the given context. BIND_AUTO_CREATE creates the service if it has stopped in the
        // meantime.
        return context.applicationContext.bindService(
            serviceIntent, mServiceConnection,
            Context.BIND_AUTO_CREATE
        ).also { mBound = it }
    }

    fun unbindService() {
        if (mBound) {
            context.applicationContext.unbindService(mServiceConnection)
            mBound = false
            // No disconnect callback follows an unbind: later getServiceAsync calls queue until
            // the next connect.
            mService = null
        }
    }

    /**
     * The binding is held only between onResume and onPause, but broadcasts are received between
     * onStart and onStop, so listeners still get locations while paused, even though service calls
     * then queue.
     */
    fun onResume() {
        bindServiceIfExist()
    }

    fun onPause() {
        unbindService()
    }

    fun onStop() {
        unregisterReceiver()
    }

    fun onStart() {
        registerReceiver()
    }
    /**
     * Pending ready callbacks and location listeners are dropped so none of them fires after
     * destruction. The binding and receiver are released by onPause and onStop, not here.
     */
    fun onDestroy(){
        serviceCallback.clear()
        changeReceiver.clear()
    }

    private fun receivedNewLocation( location:Location?){
        changeReceiver.onUpdateLocation(location)
    }

    inner class Receiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    BackgroundLocationService.ACTION_LOCATION_UPDATE -> {
                        // A broadcast without the location extra still notifies listeners, passing
                        // null.
                        if (intent.hasExtra(BackgroundLocationService.EXTRA_LOCATION)) {
                            this@BackgroundLocationServiceConnector.receivedNewLocation(intent.getParcelableExtra(BackgroundLocationService.EXTRA_LOCATION))
                        }
                        else{
                            this@BackgroundLocationServiceConnector.receivedNewLocation(null)
                        }
                    }

                }
            }
        }
    }
    fun addLocationUpdateListener(listener: OnLocationUpdateListener){
        changeReceiver.addOnUpdateLocationListener(listener)
    }

    interface OnServiceReadyCallback {
        fun onServiceReady(service: ServiceAdapter)
    }
    interface OnLocationUpdateListener{
        fun onLocationUpdateListener(location:Location?)
    }

    /**
     * Each queued callback fires once and is then removed through the iterator, so it does not
     * fire again on a later reconnect. Because mService is already set during draining, a callback
     * that calls getServiceAsync runs directly instead of adding to the list being iterated.
     */
    private inner class ServiceCallback {


        internal fun addOnServiceReadyCallback(callback: OnServiceReadyCallback) {
            onServiceReadyCallbackList.add(callback)
        }

        internal fun onServiceReady() {
            if (onServiceReadyCallbackList.size > 0) {

                val iterator = onServiceReadyCallbackList.iterator()
                while (iterator.hasNext()) {
                    val callback = iterator.next()
                    callback.onServiceReady(mService!!)
                    iterator.remove()
                }
            }
        }
        fun clear(){
            onServiceReadyCallbackList.clear()
        }
    }

    private inner class ChangeReceiver{
        /**
         * A CopyOnWriteArrayList lets a listener add or remove listeners during dispatch without a
         * ConcurrentModificationException. Dispatch walks the snapshot taken when it began.
         */
        private val onUpdateLocation=CopyOnWriteArrayList<OnLocationUpdateListener>()
        fun onUpdateLocation(location: Location?){
            if(onUpdateLocation.isNotEmpty()){
                onUpdateLocation.forEach {
                    it.onLocationUpdateListener(location)
                }
            }
        }
        fun addOnUpdateLocationListener( listener :OnLocationUpdateListener){
            onUpdateLocation.add(listener)
        }
        fun removeOnUpdateLocationListener( listener :OnLocationUpdateListener){
            onUpdateLocation.remove(listener)
        }
        fun clear(){
            onUpdateLocation.clear()
        }

    }

   /**
    * Holds the service instance directly, so an adapter a caller kept still reaches that instance
    * after unbindService clears the connector's reference.
    */
   inner class ServiceAdapter internal constructor(private val mService: BackgroundLocationService){

        fun getLastLocation(): Location? {
          return  mService.lastLocation
        }
        fun requestLocationUpdates(){
            mService.requestLocationUpdates()
        }
        fun removeLocationUpdates(){
            mService.removeLocationUpdates()
        }
        fun isRequestLocationUpdates():Boolean{
            return mService.isRequestLocationUpdates
        }
        fun stopBufferingPositions(callBack: BackgroundLocationService.UploadLivePointCallback){
            // Buffering is stopped first, with the upload callback handed over, and only then are
            // location updates turned off.
            mService.stopBufferingPositions(callBack)
            mService.removeLocationUpdates()
        }

        /**
         * Updates are requested before buffering starts. Live tracking stays off unless it is
         * passed as true.
         */
        fun startBufferingPositions(missionId:Long,enableLivetracking:Boolean=false){
            mService.requestLocationUpdates()
            mService.startBufferingPositions(missionId,enableLivetracking)
        }

        fun doBufferPositions():Boolean{
            return mService.doBufferPositions
        }
        fun getCurrentTrack():TrackCash?{
            return mService.currentTrackCash
        }
        fun getCurrentTrackInfo():TrackCash.TrackInfo?{
            return mService.currentTrackInfo
        }

       fun getLastUploadLocation(): Location? {
           return mService.lastUploadLocation
       }

        fun stopSelf() {
            // Location updates are removed before the service is asked to stop itself.
            mService.removeLocationUpdates()
            mService.stopSelf()
        }
    }

}
