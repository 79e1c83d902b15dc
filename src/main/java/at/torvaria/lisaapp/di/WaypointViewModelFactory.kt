/*
 * Builds a WaypointViewModel from an activity that must be a FragmentActivity. It needs only two
 * Kodein lookups: the waypoint repository and the shared-preference configuration DAO.
 */
package at.torvaria.lisaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointViewModel

import com.github.salomonbrys.kodein.Kodein

/**
 * Stateless singleton, so the same function object can be reused for every activity.
 */
internal object WaypointViewModelFactory : (Kodein, Activity) -> WaypointViewModel {
  override operator fun invoke(kodein: Kodein, activity: Activity): WaypointViewModel =
      WaypointViewModel.create(
          activity = activity as FragmentActivity,
          waypointRepository = kodein.Instance(WaypointViewModelWaypointRepositoryToken()),
          prefConfigurationDao = kodein.Instance(WaypointViewModelConfSharedPreferenceDaoToken())
      )
}
