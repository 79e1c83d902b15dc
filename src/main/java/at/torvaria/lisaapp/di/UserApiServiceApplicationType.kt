/*
 * Type token Kodein uses to resolve the Application for UserApiService.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class UserApiServiceApplicationType : TypeReference<Application>()
