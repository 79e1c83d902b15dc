package at.torvaria.lisaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.mission.MissionListViewModel

import com.github.salomonbrys.kodein.Kodein

/**
 * Resolves four dependencies per call. The arguments are named, so their order need not match the
 * parameter list.
 */
internal object MissionListViewModelFactory : (Kodein, Activity) -> MissionListViewModel {
  /**
   * Fails with ClassCastException unless the activity is a FragmentActivity.
   */
  override operator fun invoke(kodein: Kodein, activity: Activity): MissionListViewModel =
      MissionListViewModel.create(
          fa = activity as FragmentActivity,
          sharedPreference = kodein.Instance(MissionListViewModelConfSharedPreferenceDaoToken()),
          mgmtRepo = kodein.Instance(MissionListViewModelManagementRepositoryToken()),
          authRepo = kodein.Instance(MissionListViewModelAuthenticationRepositoryToken()),
          confDao = kodein.Instance(MissionListViewModelConfigurationDaoToken())
      )
}
