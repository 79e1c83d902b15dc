/*
 * Kodein TypeReference subclass naming AuthenticationApiService as the type to resolve from the
 * container.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.AuthenticationApiService
import com.github.salomonbrys.kodein.TypeReference

internal class AuthenticationApiServiceSingletonType : TypeReference<AuthenticationApiService>()
