/*
 * Each invoke constructs a new CacheInfoDao from the Kodein-resolved database helper and a Gson
 * created by GsonFactory for the GENERAL model.
 */
package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object CacheInfoDaoProvider : (NoArgBindingKodein) -> CacheInfoDao {
    override fun invoke(kodein: NoArgBindingKodein): CacheInfoDao {
        return CacheInfoDao(
            kodein.kodein.Instance(CacheInfoDaoLisaDatabaseHelperType(), null),
            GsonFactory.create(GsonModel.GENERAL)
        )
    }
}
