/*
 * Type token Kodein uses to resolve a LisaDatabaseHelper binding for CacheInfoDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kodein.TypeReference

internal class CacheInfoDaoLisaDatabaseHelperType : TypeReference<LisaDatabaseHelper>()
