/*
 * Type token that lets Kodein resolve the bound ManagementRepository instance.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.repository.ManagementRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ManagementRepositoryType : TypeReference<ManagementRepository>()
