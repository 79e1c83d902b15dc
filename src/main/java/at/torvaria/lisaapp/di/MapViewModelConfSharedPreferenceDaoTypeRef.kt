/*
 * Runtime type token naming ConfSharedPreferenceDao for a Kodein instance lookup.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelConfSharedPreferenceDaoTypeRef : TypeReference<ConfSharedPreferenceDao>()
