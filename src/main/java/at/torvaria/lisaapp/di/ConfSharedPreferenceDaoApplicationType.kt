/*
 * Type token Kodein uses to resolve the Application for preference access.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class ConfSharedPreferenceDaoApplicationType : TypeReference<Application>()
