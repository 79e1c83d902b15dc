package at.torvaria.lisaapp.view.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView

/**
 * A card holding a menu that is shown at an anchor view, beside the button that opens it.
 */
open class FloatingActionMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /** Shows the menu to the left of the anchor, aligned with its top. */
    fun show(anchor: View) {
        visibility = View.VISIBLE
        post {
            x = anchor.x - width
            y = anchor.y
        }
    }

    fun hide(anchor: View) {
        visibility = View.GONE
    }
}
