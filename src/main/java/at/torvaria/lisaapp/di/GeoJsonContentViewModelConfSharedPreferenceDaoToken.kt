/*
 * Typed key through which the GeoJsonConentViewModel factory resolves its ConfSharedPreferenceDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao

import com.github.salomonbrys.kodein.TypeReference

internal class GeoJsonContentViewModelConfSharedPreferenceDaoToken : TypeReference<ConfSharedPreferenceDao>()
