/*
 * Kodein TypeReference subclass; its Application type argument serves as a lookup key.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class AppLocationBaseUrlApplicationType : TypeReference<Application>()
