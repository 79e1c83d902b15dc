/*
 * Kodein TypeReference subclass naming GeoApiService as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.GeoApiService
import com.github.salomonbrys.kodein.TypeReference

internal class ManagementGeoApiServiceType : TypeReference<GeoApiService>()
