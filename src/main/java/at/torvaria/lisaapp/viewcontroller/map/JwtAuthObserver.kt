/*
 * Reacts to each token state update. When loading has ended with an error and no token, it shows
 * one long snackbar asking the user to authenticate, and its Open action starts the account
 * screen.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import at.torvaria.baselibrary.dao.model.NetworkBoundData
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.LisaJWT
import at.torvaria.lisaapp.viewcontroller.myaccount.MyAccountActivity

import com.google.android.material.snackbar.Snackbar

class JwtAuthObserver(private val activity: MainActivity) : (NetworkBoundData<LisaJWT>) -> Unit
{
    override fun invoke(data: NetworkBoundData<LisaJWT>)
    {
        when
        {
            // Only the empty, finished and failed state acts; every other state falls through the
            // when unchanged.
            !data.hasData() && !data.isLoading() && data.isError() ->
                if (!activity.isAlreadyAuthenticatedUserError)
                {
                    // The flag is set on the activity, so later errors on that same activity show
                    // no second snackbar.
                    activity.isAlreadyAuthenticatedUserError = true
                    Snackbar
                            .make((activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!
                                    , R.string.pleaseAuthenticateForUsingApp
                                    , Snackbar.LENGTH_LONG)
                            .setAction(R.string.open) {
                                activity.startActivity(
                                        Intent(activity, MyAccountActivity::class.java))
                            }
                            .show()
                }
        }
    }
}
