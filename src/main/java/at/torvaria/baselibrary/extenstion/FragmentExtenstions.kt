/*
 * Returns the fragment's view, and throws IllegalStateException while there is none instead of
 * returning null.
 */
package at.torvaria.baselibrary.extenstion

import android.view.View
import androidx.fragment.app.Fragment

fun Fragment.requireView() : View {
    return view?: throw IllegalStateException("Fragment $this not attached to an view.");
}
