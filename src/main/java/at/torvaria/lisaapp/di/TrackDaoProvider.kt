/*
 * Each invoke constructs a new TrackDao from the Kodein-bound database helper and a Gson created
 * for the GENERAL model.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.TrackDao
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object TrackDaoProvider : (NoArgBindingKodein) -> TrackDao {
    override fun invoke(kodein: NoArgBindingKodein): TrackDao {
        return TrackDao(
            kodein.kodein.Instance(TrackDaoLisaDatabaseHelperType(), null),
            GsonFactory.create(GsonModel.GENERAL)
        )
    }
}
