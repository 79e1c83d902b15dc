/*
 * Type token Kodein uses to resolve a LisaDatabaseHelper for LisaFeatureDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kodein.TypeReference

internal class LisaFeatureDaoLisaDatabaseHelperType : TypeReference<LisaDatabaseHelper>()
