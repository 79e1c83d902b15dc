/*
 * Captures Application as a Kodein type token through this class's generic supertype.
 */
package at.torvaria.lisaapp.di

import android.app.Application

import com.github.salomonbrys.kodein.TypeReference

internal class UtilsModuleApplicationType : TypeReference<Application>()
