/*
 * Builds a ConfSharedPreferenceDao from the app's default SharedPreferences and a Gson created for
 * the GENERAL model.
 */
package at.torvaria.lisaapp.di

import android.preference.PreferenceManager
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object ConfSharedPreferenceDaoProvider :
    (NoArgBindingKodein) -> ConfSharedPreferenceDao {
    override fun invoke(kodein: NoArgBindingKodein): ConfSharedPreferenceDao {
        return ConfSharedPreferenceDao(
            PreferenceManager.getDefaultSharedPreferences(
                kodein.kodein.Instance(
                    ConfSharedPreferenceDaoApplicationType(), null
                )
            ), GsonFactory.create(GsonModel.GENERAL)
        )
    }
}
