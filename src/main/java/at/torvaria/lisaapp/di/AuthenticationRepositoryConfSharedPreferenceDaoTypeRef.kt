/*
 * Captures ConfSharedPreferenceDao as a runtime type token for AuthenticationRepository's Kodein
 * lookup.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import com.github.salomonbrys.kodein.TypeReference

internal class AuthenticationRepositoryConfSharedPreferenceDaoTypeRef : TypeReference<ConfSharedPreferenceDao>()
