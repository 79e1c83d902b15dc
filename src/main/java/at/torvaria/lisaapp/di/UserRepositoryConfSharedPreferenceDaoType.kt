/*
 * Kodein TypeReference subclass naming ConfSharedPreferenceDao as the type to resolve from the
 * container.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import com.github.salomonbrys.kodein.TypeReference

internal class UserRepositoryConfSharedPreferenceDaoType : TypeReference<ConfSharedPreferenceDao>()
