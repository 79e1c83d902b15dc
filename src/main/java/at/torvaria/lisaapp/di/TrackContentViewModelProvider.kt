/*
 * Creates a TrackContentViewModel for an activity, passing it the configuration DAO and the track
 * and management repositories resolved from Kodein.
 */
package at.torvaria.lisaapp.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.lisaapp.viewcontroller.track.TrackContentViewModel
import com.github.salomonbrys.kodein.Kodein

internal object TrackContentViewModelProvider : (Kodein, Activity) -> TrackContentViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): TrackContentViewModel {
        // This cast throws ClassCastException for any activity that is not a FragmentActivity.
        val initcontext = activity as FragmentActivity
        return TrackContentViewModel.create(
            initcontext,
            kodein.kodein.Instance(ConfigurationDaoType(), null),
            kodein.kodein.Instance(TrackRepositoryType(), null),
            kodein.kodein.Instance(ManagementRepositoryType(), null)
        )
    }
}
