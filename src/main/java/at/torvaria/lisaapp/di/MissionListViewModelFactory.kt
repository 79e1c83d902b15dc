/*
 * Builds a MissionListViewModel for an activity. The activity is cast to FragmentActivity, and the
 * shared-preference DAO, management and authentication repositories and the configuration DAO are
 * resolved from Kodein via per-view-model type tokens.
 */
package at.torvaria.lisaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.mission.MissionListViewModel

import com.github.salomonbrys.kodein.Kodein

internal object MissionListViewModelFactory : (Kodein, Activity) -> MissionListViewModel {
  override operator fun invoke(kodein: Kodein, activity: Activity): MissionListViewModel =
      MissionListViewModel.create(
          activity = activity as FragmentActivity,
          prefDao = kodein.Instance(MissionListViewModelConfSharedPreferenceDaoToken()),
          managementRepository = kodein.Instance(MissionListViewModelManagementRepositoryToken()),
          authenticationRepository = kodein.Instance(MissionListViewModelAuthenticationRepositoryToken()),
          configurationDao = kodein.Instance(MissionListViewModelConfigurationDaoToken())
      )
}
