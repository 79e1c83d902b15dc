/*
 * Assembles a ManagementRepository from six dependencies: three DAOs, a shared-preference DAO and
 * two API services. Each one is resolved from Kodein by type with no tag, using its own
 * TypeReference subclass. The lookups run one after another, and if any of them throws, the
 * repository is never constructed. The results are then passed to the constructor.
 */
package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.dao.LisaFeatureDao
import at.torvaria.lisaapp.repository.GeoApiService
import at.torvaria.lisaapp.repository.LisaApiService
import at.torvaria.lisaapp.repository.ManagementRepository
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

// Provider for the management repository, wiring its DAOs and API services.
internal object ManagementRepositoryBinding : (NoArgBindingKodein) -> ManagementRepository {
    override fun invoke(receiver: NoArgBindingKodein): ManagementRepository {
        // Upcast to KodeinAwareBase to reach the container through its kodein property.
        val base: KodeinAwareBase = receiver
        val configurationDao: ConfigurationDao = base.kodein.Instance(ManagementConfigurationDaoType(), null)
        val lisaFeatureDao: LisaFeatureDao = base.kodein.Instance(ManagementLisaFeatureDaoType(), null)
        val geoApiService: GeoApiService = base.kodein.Instance(ManagementGeoApiServiceType(), null)
        val cacheInfoDao: CacheInfoDao = base.kodein.Instance(ManagementCacheInfoDaoType(), null)
        val confSharedPreferenceDao: ConfSharedPreferenceDao =
                base.kodein.Instance(ManagementConfSharedPreferenceDaoType(), null)
        val lisaApiService: LisaApiService = base.kodein.Instance(ManagementLisaApiServiceType(), null)
        // Arguments are positional, so this order must follow the constructor's parameter order.
        return ManagementRepository(
                configurationDao,
                lisaFeatureDao,
                geoApiService,
                cacheInfoDao,
                confSharedPreferenceDao,
                lisaApiService)
    }
}
