/*
 * Adapts a (View) -> Unit function into a View.OnClickListener.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.view.View

class ViewClickAdapter(private val function: (View) -> Unit) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        function(view)
    }
}
