/*
 * Typed key the TrackListViewModel factory uses to resolve LisaFeatureDao.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.LisaFeatureDao

import com.github.salomonbrys.kodein.TypeReference

internal class TrackListViewModelLisaFeatureDaoToken : TypeReference<LisaFeatureDao>()
