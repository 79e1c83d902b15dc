/*
 * Typed key the MissionListViewModel factory uses to resolve ConfigurationDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao

import com.github.salomonbrys.kodein.TypeReference

internal class MissionListViewModelConfigurationDaoToken : TypeReference<ConfigurationDao>()
