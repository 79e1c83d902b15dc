/*
 * Builds a LisaFeatureDao from the Kodein-resolved database helper and two GeoJSON Gson instances,
 * one for each direction.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.LisaFeatureDao
import at.torvaria.lisaapp.dao.util.GsonFactory
import at.torvaria.lisaapp.dao.util.GsonModel
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object LisaFeatureDaoProvider : (NoArgBindingKodein) -> LisaFeatureDao {
    override fun invoke(kodein: NoArgBindingKodein): LisaFeatureDao {
        return LisaFeatureDao(
            kodein.kodein.Instance(LisaFeatureDaoLisaDatabaseHelperType(), null),
            GsonFactory.create(GsonModel.GEOJSON_DESERIALIZE),
            GsonFactory.create(GsonModel.GEOJSON_SERIALIZE)
        )
    }
}
