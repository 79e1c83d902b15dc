/*
 * Kodein TypeReference subclass naming TrackDao as the type to resolve.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.TrackDao
import com.github.salomonbrys.kodein.TypeReference

internal class TrackDaoSingletonType : TypeReference<TrackDao>()
