package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.UserApiService
import com.github.salomonbrys.kodein.TypeReference

/**
 * Captures UserApiService for AuthenticationRepositoryBinding, since generics are otherwise erased
 * at runtime.
 */
class AuthenticationRepositoryUserApiServiceTypeRef : TypeReference<UserApiService>()
