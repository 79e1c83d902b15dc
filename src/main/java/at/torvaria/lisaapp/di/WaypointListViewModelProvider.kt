/*
 * Creates a WaypointListViewModel for an activity, passing it the preference DAO and the waypoint
 * and authentication repositories fetched from Kodein.
 */
package at.torvaria.lisaapp.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.WaypointRepository
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointListViewModel
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.TypeReference

internal object WaypointListViewModelProvider : (Kodein, Activity) -> WaypointListViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): WaypointListViewModel {
        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        val initcontext = activity as FragmentActivity
        return WaypointListViewModel.create(
            initcontext,
            kodein.kodein.Instance(object : TypeReference<ConfSharedPreferenceDao>() {}, null),
            kodein.kodein.Instance(object : TypeReference<WaypointRepository>() {}, null),
            kodein.kodein.Instance(object : TypeReference<AuthenticationRepository>() {}, null)
        )
    }
}
