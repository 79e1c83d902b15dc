/*
 * Builds a selectable map-layer button from an inflated layout that holds an image button and a
 * title, filled from the SelectedMapButton XML attributes. Clicks on the inner image button go to
 * a single registered listener, with this whole view reported as the source. The selected state
 * recolours the title and is passed on to the image button.
 */
package at.torvaria.lisaapp.view.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.lisaapp.R
import kotlinx.android.synthetic.main.button_selectedmap.view.*

class SelectedMapButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var clickListener: View.OnClickListener? = null

    init {
        inflate(context, R.layout.button_selectedmap, this)

        // The layout params are of the RecyclerView kind, so the view is ready to be placed
        // directly as a RecyclerView item.
        val params = RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams = params

        // The listener receives this view, not the inner button. If no listener is set, the click
        // is ignored.
        imagebutton_maplayer.setOnClickListener {
            clickListener?.onClick(this)
        }

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.SelectedMapButton, 0, 0)

        attributes.getDrawable(R.styleable.SelectedMapButton_selectedMapIcon)?.let { drawable ->
            imagebutton_maplayer.setImageDrawable(drawable)
        }

        textView_title.text = attributes.getString(R.styleable.SelectedMapButton_selectedMapTitle)
        // The typed array must be recycled after all reads. A missing title attribute leaves the
        // title null.
        attributes.recycle()
    }

    fun setOnButtonClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    var title: String?
        get() = textView_title.text.toString()
        set(newValue) {
            textView_title.text = newValue
        }

    // Selecting the view turns the title red and deselecting it turns the title dark grey. The
    // image button always mirrors the same state.
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (selected) {
            textView_title.setTextColor(context.resources.getColor(R.color.lisaDeepRed, context.theme))
        } else {
            textView_title.setTextColor(context.resources.getColor(R.color.lisaDarkGrey, context.theme))
        }

        imagebutton_maplayer.isSelected = selected
    }

}
