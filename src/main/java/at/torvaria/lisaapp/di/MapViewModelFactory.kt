/*
 * Builds a MapViewModel for an activity. It casts the activity to FragmentActivity and resolves
 * four repositories, both configuration DAOs and the application context from Kodein through
 * dedicated type references. It then hands them all to MapViewModel.create.
 */
package at.torvaria.lisaapp.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.map.MapViewModel

import com.github.salomonbrys.kodein.Kodein

/**
 * Stateless function object, so one instance serves every activity and each call builds a fresh
 * view model.
 */
internal object MapViewModelFactory : (Kodein, Activity) -> MapViewModel {
  override operator fun invoke(kodein: Kodein, activity: Activity): MapViewModel =
      MapViewModel.create(
          activity = activity as FragmentActivity,
          managementRepository = kodein.Instance(MapViewModelManagementRepositoryTypeRef()),
          authenticationRepository = kodein.Instance(MapViewModelAuthenticationRepositoryTypeRef()),
          userRepository = kodein.Instance(MapViewModelUserRepositoryTypeRef()),
          trackRepository = kodein.Instance(MapViewModelTrackRepositoryTypeRef()),
          configurationDao = kodein.Instance(MapViewModelConfigurationDaoTypeRef()),
          prefConfigurationDao = kodein.Instance(MapViewModelConfSharedPreferenceDaoTypeRef()),
          context = kodein.Instance(MapViewModelApplicationTypeRef()) as Application
      )
}
