/*
 * Kodein TypeReference subclass naming CacheInfoDao as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.dao.CacheInfoDao
import com.github.salomonbrys.kodein.TypeReference

internal class ManagementCacheInfoDaoType : TypeReference<CacheInfoDao>()
