/*
 * Kodein type token for LisaDatabaseHelper, distinct from UtilsModuleBindLisaDatabaseHelper but
 * naming the same type.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper

import com.github.salomonbrys.kodein.TypeReference

internal class UtilsModuleSingletonLisaDatabaseHelper : TypeReference<LisaDatabaseHelper>()
