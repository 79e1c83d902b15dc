package at.torvaria.lisaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.map.GeoJsonConentViewModel

import com.github.salomonbrys.kodein.Kodein

/**
 * Each invoke resolves all six dependencies from the given Kodein, and this object keeps none of
 * them.
 */
internal object GeoJsonContentViewModelFactory : (Kodein, Activity) -> GeoJsonConentViewModel {
  /**
   * Throws ClassCastException before any lookup unless the activity is a FragmentActivity.
   */
  override operator fun invoke(kodein: Kodein, activity: Activity): GeoJsonConentViewModel =
      GeoJsonConentViewModel.create(
          fa = activity as FragmentActivity,
          mgmtRepo = kodein.Instance(GeoJsonContentViewModelManagementRepositoryToken()),
          authRepo = kodein.Instance(GeoJsonContentViewModelAuthenticationRepositoryToken()),
          userRepo = kodein.Instance(GeoJsonContentViewModelUserRepositoryToken()),
          trackRepository = kodein.Instance(GeoJsonContentViewModelTrackRepositoryToken()),
          confDao = kodein.Instance(GeoJsonContentViewModelConfigurationDaoToken()),
          sharedPreference = kodein.Instance(GeoJsonContentViewModelConfSharedPreferenceDaoToken())
      )
}
