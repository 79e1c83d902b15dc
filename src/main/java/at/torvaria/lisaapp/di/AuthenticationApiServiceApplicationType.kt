/*
 * Type token that lets Kodein resolve the bound Application instance.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class AuthenticationApiServiceApplicationType : TypeReference<Application>()
