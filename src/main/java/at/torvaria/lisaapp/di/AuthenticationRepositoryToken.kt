/*
 * Typed key that lets Kodein look up the AuthenticationRepository binding by type.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.AuthenticationRepository

import com.github.salomonbrys.kodein.TypeReference

internal class AuthenticationRepositoryToken : TypeReference<AuthenticationRepository>()
