/*
 * Kodein type token for LisaDatabaseHelper, carried by this class's generic supertype.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper

import com.github.salomonbrys.kodein.TypeReference

internal class UtilsModuleBindLisaDatabaseHelper : TypeReference<LisaDatabaseHelper>()
