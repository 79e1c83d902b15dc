/*
 * Typed key the TrackListViewModel factory uses to resolve its ConfSharedPreferenceDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao

import com.github.salomonbrys.kodein.TypeReference

internal class TrackListViewModelConfSharedPreferenceDaoToken : TypeReference<ConfSharedPreferenceDao>()
