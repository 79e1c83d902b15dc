/*
 * Each invoke constructs a new WaypointDao from the Kodein-resolved database helper and a Gson
 * created by GsonFactory for the GENERAL model.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.WaypointDao
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object WaypointDaoProvider : (NoArgBindingKodein) -> WaypointDao {
    override fun invoke(kodein: NoArgBindingKodein): WaypointDao {
        return WaypointDao(
            kodein.kodein.Instance(WaypointDaoLisaDatabaseHelperType(), null),
            GsonFactory.create(GsonModel.GENERAL)
        )
    }
}
