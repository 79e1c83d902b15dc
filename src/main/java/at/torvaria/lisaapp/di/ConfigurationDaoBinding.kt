/*
 * Creates a ConfigurationDao from the container's LisaDatabaseHelper and a Gson instance.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object ConfigurationDaoBinding : (NoArgBindingKodein) ->ConfigurationDao {
    /**
     * The helper comes from Kodein, but the Gson is built directly by GsonFactory with the GENERAL
     * model. That Gson is therefore not obtained through the container.
     */
    override fun invoke(receiver: NoArgBindingKodein): ConfigurationDao {
        return ConfigurationDao(receiver.kodein.Instance<LisaDatabaseHelper>(ConfigurationDaoLisaDatabaseHelperTypeRef(), null),GsonFactory.create(GsonModel.GENERAL))
    }
}
