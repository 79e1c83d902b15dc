/*
 * Kodein TypeReference subclass naming WaypointDao as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.WaypointDao
import com.github.salomonbrys.kodein.TypeReference

internal class WaypointDaoSingletonType : TypeReference<WaypointDao>()
