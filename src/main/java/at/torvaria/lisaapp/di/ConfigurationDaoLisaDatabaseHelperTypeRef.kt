/*
 * Type token used to fetch the LisaDatabaseHelper for ConfigurationDao from Kodein.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper
import com.github.salomonbrys.kodein.TypeReference

internal class ConfigurationDaoLisaDatabaseHelperTypeRef : TypeReference<LisaDatabaseHelper>()
