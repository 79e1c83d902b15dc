/*
 * Captures Application as a runtime type token for Kodein instance lookups.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelApplicationTypeRef : TypeReference<Application>()
