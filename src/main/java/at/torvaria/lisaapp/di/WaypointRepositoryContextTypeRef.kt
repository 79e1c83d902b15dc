/*
 * Type token resolving Context for WaypointRepository's Kodein lookup.
 */
package at.torvaria.lisaapp.di

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference

internal class WaypointRepositoryContextTypeRef : TypeReference<Context>()
