/*
 * Builds a TrackListViewModel for an activity. It casts the activity to FragmentActivity, then
 * resolves six dependencies from Kodein, each through its own type token, including the
 * LisaFeatureDao that only this factory requests. Everything is passed by name to
 * TrackListViewModel.create.
 */
package at.torvaria.lisaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.track.TrackListViewModel

import com.github.salomonbrys.kodein.Kodein

internal object TrackListViewModelFactory : (Kodein, Activity) -> TrackListViewModel {
  override operator fun invoke(kodein: Kodein, activity: Activity): TrackListViewModel =
      TrackListViewModel.create(
          activity = activity as FragmentActivity,
          prefDao = kodein.Instance(TrackListViewModelConfSharedPreferenceDaoToken()),
          managementRepository = kodein.Instance(TrackListViewModelManagementRepositoryToken()),
          authenticationRepository = kodein.Instance(TrackListViewModelAuthenticationRepositoryToken()),
          trackRepository = kodein.Instance(TrackListViewModelTrackRepositoryToken()),
          lisaFeatureDao = kodein.Instance(TrackListViewModelLisaFeatureDaoToken()),
          configurationDao = kodein.Instance(TrackListViewModelConfigurationDaoToken())
      )
}
