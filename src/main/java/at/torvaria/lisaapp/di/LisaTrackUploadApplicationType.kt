/*
 * Kodein TypeReference subclass whose Application type argument keys a container lookup.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class LisaTrackUploadApplicationType : TypeReference<Application>()
