/*
 * Typed key for resolving the ConfSharedPreferenceDao binding from Kodein by type.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao

import com.github.salomonbrys.kodein.TypeReference

internal class ConfSharedPreferenceDaoToken : TypeReference<ConfSharedPreferenceDao>()
