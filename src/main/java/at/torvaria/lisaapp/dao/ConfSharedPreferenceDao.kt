/*
 * Wraps the app's default SharedPreferences in one shared instance that stores settings (first
 * start, live tracking, image size, upload interval, map layer), a cached JWT and its save time,
 * login credentials and the active mission id. initialize must run before singleton(), which
 * otherwise throws IllegalStateException. Each setter writes one key with apply(), so the disk
 * write is asynchronous but getters see the new value at once. Keys come from PrefKey, and the JWT
 * is kept as Gson JSON through the base class helpers.
 */
package at.torvaria.lisaapp.dao

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import at.torvaria.baselibrary.dao.BaseSharedPreferencesDao
import at.torvaria.baselibrary.dao.model.DataStatus
import at.torvaria.baselibrary.dao.model.LoadingStatus
import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

import java.util.Date

open class ConfSharedPreferenceDao constructor(pref: SharedPreferences, gson: Gson) : BaseSharedPreferencesDao(pref, gson) {


    companion object {
        /**
         * Stays null until initialize runs; a second initialize replaces it with a new instance.
         */
        var singleton: ConfSharedPreferenceDao? = null

        fun singleton(): ConfSharedPreferenceDao {
            return singleton ?: throw IllegalStateException("Must Initialize Fabric before using singleton()")
        }

        fun initialize(context: Context?) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val gson = GsonFactory.create(GsonModel.GENERAL)
            singleton = ConfSharedPreferenceDao(pref, gson)
        }
    }

    // GENERAL
    val isFirstTime
        get() = pref.getBoolean(PrefKey.FIRST_START, true)

    fun setFirstTime(value: Boolean) {
        pref.edit().putBoolean(PrefKey.FIRST_START, value).apply()
    }

    //LIVETRACKING START
    val isLivetrackingOn
        get() = pref.getBoolean(PrefKey.IS_LIVETRACKING_ON, true)

    fun setLivetrackingOn(value: Boolean) {
        pref.edit().putBoolean(PrefKey.IS_LIVETRACKING_ON, value).apply()
    }

    //LIVETRACKING END

    //CAMERA SETTING START
    val maxImageSize
        get() = pref.getString(PrefKey.MAX_IMAGE_SIZE, "2048")?.toInt() ?: 2048

    /**
     * Stored as a string to match the getter's getString, so 1024 is saved as "1024" and parsed
     * back with toInt; a non-numeric stored value would throw NumberFormatException on read.
     */
    fun setMaxImageSize(value: Int) {
        pref.edit().putString(PrefKey.MAX_IMAGE_SIZE, value.toString()).apply()
    }
    //CAMERA SETTING END


    //MAP SETTING START
    val intervalInSecond
        get() = pref.getString(PrefKey.INTERVAL_UPLOAD_LOCATION, "1")?.toInt() ?: 1


    /**
     * Same string encoding as the image size; the getter falls back to 1 when the key is missing.
     */
    fun setIntervalInSecond(value: Int) {
        pref.edit().putString(PrefKey.INTERVAL_UPLOAD_LOCATION, value.toString()).apply()
    }

    val selectedMapLayer
        get() = pref.getInt(PrefKey.SELECTED_MAP_LAYER,0)

    /**
     * Stored as an int, unlike the other map setting; the getter returns 0 when unset.
     */
    fun setSelectedMapLayer(value: Int) {
        pref.edit().putInt(PrefKey.SELECTED_MAP_LAYER, value).apply()
    }
    //MAP SETTING END

    //JWT START
    fun saveJWT(infoObject: LisaJWT) {
        // Writes only the token JSON; the timestamp read by getJWTCacheInfo is updated only by
        // saveJWTCacheInfo.
        saveConfiguration(PrefKey.JWT_CONTENT, gson.toJson(infoObject))
    }

    fun getJWT(): NetworkBoundData<LisaJWT> {
        // A stored string is parsed into LisaJWT and wrapped as a local success; a missing key
        // yields the local-not-available result.
        return getConfiguration(PrefKey.JWT_CONTENT)?.let {
            NetworkBoundData.createSuccessFromLocal<LisaJWT>(gson.fromJson<LisaJWT>(it))
        } ?: NetworkBoundData.createLocalNotAvailab<LisaJWT>()
    }

    fun getJWTCacheInfo(): NetworkBoundData<String> {
        // -1 marks "never saved"; the result carries only the save date, with no payload.
        val lastTime = pref.getLong(PrefKey.JWT_TIMESTAMP, -1L)
        return if (lastTime != -1L) {
            NetworkBoundData.createSuccessFromLocal<String>(date = Date(lastTime))
        } else {
            NetworkBoundData.createLocalNotAvailab<String>()
        }
    }

    fun saveJWTCacheInfo() {
        // Saves the current time in epoch milliseconds.
        pref.edit().putLong(PrefKey.JWT_TIMESTAMP, Date().time).apply()
    }
    //JWT END

    //LOGIN START
    fun getUsernameAndPassword(): Pair<String?, String?> {
        // Each value is null on its own if it was never saved or was deleted.
        val username = pref.getString(PrefKey.USERNAME, null)
        val password = pref.getString(PrefKey.PASSWORD, null)
        return Pair(username, password)
    }

    fun deleteUsernameAndPassword() {
        deleteConfiguration(PrefKey.USERNAME)
        deleteConfiguration(PrefKey.PASSWORD)
    }

    fun saveUsernameAndPassword(username: String, password: String) {
        // Both values go into one editor, so they are committed together.
        pref.edit().also {
            it.putString(PrefKey.USERNAME, username)
            it.putString(PrefKey.PASSWORD, password)
            it.apply()
        }
    }
    //LOGIN END

    val activeMissionId: Long
        get() = pref.getLong(PrefKey.ACTIVE_MISSION_ID, -1L)

    /**
     * The getter returns -1 when no mission has been set.
     */
    fun setActiveMissionId(missionId: Long) {
        pref.edit().putLong(PrefKey.ACTIVE_MISSION_ID, missionId).apply()
    }


    /**
     * Renaming a key leaves values saved under the old name unread.
     */
    class PrefKey {
        companion object {
            val USERNAME = "username"
            val PASSWORD = "password"
            val JWT_TIMESTAMP = "jwt_timestamp"
            val JWT_CONTENT = "jwt_content"
            val SHOW_ALL_WAY = "show_all_waypoints"
            val ACTIVE_MISSION_ID = "active_mission_id"

            //General
            val FIRST_START = "first_start"

            //Uploading
            val INTERVAL_UPLOAD_LOCATION = "intervalUpdateLocation"

            //camera
            val MAX_IMAGE_SIZE = "maxImageSize"

            //livetracking & intervall => intervall is at upload location
            val IS_LIVETRACKING_ON = "isLivetrackingOn"

            //map
            val SELECTED_MAP_LAYER = "selected_map_layer"
        }
    }
}
