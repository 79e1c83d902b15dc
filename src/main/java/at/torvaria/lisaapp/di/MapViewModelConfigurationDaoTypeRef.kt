/*
 * Type token that lets Kodein look up the ConfigurationDao binding.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelConfigurationDaoTypeRef : TypeReference<ConfigurationDao>()
