/*
 * Kodein TypeReference subclass whose type argument Application keys a container lookup.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class AppLocationApplicationType : TypeReference<Application>()
