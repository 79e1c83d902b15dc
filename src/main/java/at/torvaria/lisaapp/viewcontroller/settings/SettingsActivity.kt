/*
 * Shows the app's preference screen: the activity puts a preference fragment into its content
 * area, and the fragment loads the settings XML and writes each configured text preference's
 * current value into its summary. It refreshes that summary whenever the user changes the value.
 * userRepository is resolved lazily from the application's Kodein container.
 */
package at.torvaria.lisaapp.viewcontroller.settings

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.UserRepository

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance

import mu.KLogging

class SettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager.beginTransaction().replace(android.R.id.content, MyPreferenceFragment()).commit()
    }

    class MyPreferenceFragment : PreferenceFragment(), LazyKodeinAware {
        companion object : KLogging()

        override val kodein = LazyKodein(appKodein)

        val userRepository : UserRepository by instance()



        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings)
            configurePref("maxImageSize", R.string.settingMaxImageSize)
            configurePref("intervalUpdateLocation", R.string.settingIntervalUpdateLocation)
        }

        /**
         * Turns a preference value into summary text: null gives an empty string, and with
         * maskValue each character becomes an asterisk, so "abc" shows as "***". Any non-null
         * value is cast to String.
         */
        private fun getPrefValue(newValue : Any?, maskValue : Boolean = false) : String
        {
            if(newValue == null) return ""

            if(maskValue)
            {
                return "*".repeat((newValue as String).length)
            }
            else
            {
                return newValue as String
            }
        }

        /**
         * Looks up the preference by key and casts it to EditTextPreference, and the listener
         * returns true so every change is stored.
         */
        private fun configurePref(name: String, id : Int, maskValue : Boolean = false)
        {
            val editPref = findPreference(name) as EditTextPreference
            editPref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {
                    editPref.summary = getString(id) + ": " + getPrefValue(o, maskValue)
                    return true
                }
            }
            // Sets the first summary only when a non-empty value is stored; otherwise the summary
            // from the XML stays until the first change.
            if (editPref.text != null && editPref.text.isNotEmpty()) {
                editPref.summary = getString(id) + ": " +  getPrefValue(editPref.text, maskValue)
            }
        }


    }

}
