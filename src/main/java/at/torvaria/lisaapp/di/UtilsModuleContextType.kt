/*
 * Kodein type token for Context, kept in this class's generic supertype.
 */
package at.torvaria.lisaapp.di

import android.content.Context

import com.github.salomonbrys.kodein.TypeReference

internal class UtilsModuleContextType : TypeReference<Context>()
