/*
 * Type token resolving ConfigurationDao for WaypointRepository's Kodein lookup.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao
import com.github.salomonbrys.kodein.TypeReference

internal class WaypointRepositoryConfigurationDaoTypeRef : TypeReference<ConfigurationDao>()
