/*
 * Type token that lets Kodein resolve the bound ConfigurationDao instance.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.ConfigurationDao
import com.github.salomonbrys.kodein.TypeReference

internal class ConfigurationDaoType : TypeReference<ConfigurationDao>()
