/*
 * Type token resolving WaypointDao for WaypointRepository's Kodein lookup.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.WaypointDao
import com.github.salomonbrys.kodein.TypeReference

internal class WaypointRepositoryWaypointDaoTypeRef : TypeReference<WaypointDao>()
