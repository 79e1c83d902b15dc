/*
 * Wraps a (View) -> Unit function as a View.OnClickListener, and the clicked view must be
 * non-null.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View

class MissionListClickListener(private val function: (View) -> Unit): View.OnClickListener {
    override fun onClick(v: View?) {
        function.invoke(v!!)
    }
}
