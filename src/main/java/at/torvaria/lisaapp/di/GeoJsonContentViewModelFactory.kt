/*
 * Builds a GeoJsonConentViewModel for an activity. The activity is cast to FragmentActivity, and
 * six dependencies are pulled from the Kodein container, each through its own type token. They are
 * then passed by name to GeoJsonConentViewModel.create.
 */
package at.torvaria.lisaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.map.GeoJsonConentViewModel

import com.github.salomonbrys.kodein.Kodein

/**
 * Stateless singleton typed as a function, so callers invoke it like a lambda with a container and
 * an activity.
 */
internal object GeoJsonContentViewModelFactory : (Kodein, Activity) -> GeoJsonConentViewModel {
  override operator fun invoke(kodein: Kodein, activity: Activity): GeoJsonConentViewModel =
      GeoJsonConentViewModel.create(
          activity = activity as FragmentActivity,
          managementRepository = kodein.Instance(GeoJsonContentViewModelManagementRepositoryToken()),
          authenticationRepository = kodein.Instance(GeoJsonContentViewModelAuthenticationRepositoryToken()),
          userRepository = kodein.Instance(GeoJsonContentViewModelUserRepositoryToken()),
          trackRepository = kodein.Instance(GeoJsonContentViewModelTrackRepositoryToken()),
          configurationDao = kodein.Instance(GeoJsonContentViewModelConfigurationDaoToken()),
          prefConfigurationDao = kodein.Instance(GeoJsonContentViewModelConfSharedPreferenceDaoToken())
      )
}
