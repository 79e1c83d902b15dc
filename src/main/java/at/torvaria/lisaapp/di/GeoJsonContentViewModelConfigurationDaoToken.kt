/*
 * Typed key the GeoJsonConentViewModel factory uses to resolve ConfigurationDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao

import com.github.salomonbrys.kodein.TypeReference

internal class GeoJsonContentViewModelConfigurationDaoToken : TypeReference<ConfigurationDao>()
