/*
 * Keeps the drawer header and map controls in step with the member's details. A null update shows
 * the not-authenticated state, disables the missions and tracks items and hides the track toggle
 * and waypoint button. An update with data fills in the name and station and reverses each of
 * those changes.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.MemberDetails

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UserDataObserver(private val activity: MainActivity) : (NetworkBoundData<MemberDetails>?) -> Unit
{
    override fun invoke(data: NetworkBoundData<MemberDetails>?)
    {
        when
        {
            // The header lookups use safe calls, so a missing header view is skipped. nav_view and
            // fab_waypoint have no safe call and throw if they are absent.
            data == null ->
            {
                activity.findViewById<TextView>(R.id.header_userFullName)?.text = activity.getString(R.string.notAuthenticated)
                activity.findViewById<TextView>(R.id.header_userStation)?.text = ""
                activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_missions).isEnabled = false
                activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_tracks).isEnabled = false
                activity.findViewById<FrameLayout>(R.id.fl_trackStartStop)?.visibility = View.GONE
                activity.findViewById<FloatingActionButton>(R.id.fab_waypoint).hide()
            }
            data.hasData() ->
            {
                // The background block only hops back to the UI thread, so the views change in a
                // later UI-thread step, not during this call.
                activity.doAsync {
                    uiThread {
                        activity.findViewById<TextView>(R.id.header_userFullName)?.text = String.format(
                                "%s %s",
                                data.data!!.firstName,
                                data.data!!.lastName)

                        // With no station the text is set to null, which shows as empty.
                        activity.findViewById<TextView>(R.id.header_userStation)?.text = data.data!!.station?.name
                        activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_missions).isEnabled = true
                        activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_tracks).isEnabled = true
                        activity.findViewById<FrameLayout>(R.id.fl_trackStartStop)?.visibility = View.VISIBLE
                        activity.findViewById<FloatingActionButton>(R.id.fab_waypoint).show()
                    }
                }
            }
            // An update without data, whether it failed or not, changes no view, so the last shown
            // state stays.
            !data.isLoading() -> if (data.isError())
            {
            }
        }
    }
}
