/*
 * Typed key the MissionListViewModel factory uses to resolve its AuthenticationRepository from
 * Kodein.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.AuthenticationRepository

import com.github.salomonbrys.kodein.TypeReference

internal class MissionListViewModelAuthenticationRepositoryToken : TypeReference<AuthenticationRepository>()
