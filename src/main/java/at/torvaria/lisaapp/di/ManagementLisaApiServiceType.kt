/*
 * Kodein TypeReference subclass naming LisaApiService as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.LisaApiService
import com.github.salomonbrys.kodein.TypeReference

internal class ManagementLisaApiServiceType : TypeReference<LisaApiService>()
