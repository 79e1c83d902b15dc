/*
 * Typed key the WaypointViewModel factory uses to resolve its ConfSharedPreferenceDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao

import com.github.salomonbrys.kodein.TypeReference

internal class WaypointViewModelConfSharedPreferenceDaoToken : TypeReference<ConfSharedPreferenceDao>()
