/*
 * Kodein TypeReference subclass naming LisaFeatureDao as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.LisaFeatureDao
import com.github.salomonbrys.kodein.TypeReference

internal class LisaFeatureDaoSingletonType : TypeReference<LisaFeatureDao>()
