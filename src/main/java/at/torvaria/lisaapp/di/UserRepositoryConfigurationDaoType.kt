/*
 * Kodein TypeReference subclass naming ConfigurationDao as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao
import com.github.salomonbrys.kodein.TypeReference

internal class UserRepositoryConfigurationDaoType : TypeReference<ConfigurationDao>()
