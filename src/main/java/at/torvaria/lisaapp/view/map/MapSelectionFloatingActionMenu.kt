/*
 * A floating menu of three map-layer buttons that behaves like a radio group, where the selected
 * index 0, 1 or 2 is reported to a listener. The constructor inflates the layout, marks two
 * buttons unselected and hides the menu. It then wires each button to update the highlight first
 * and notify the listener second. setSelectedMapLayerIndex runs the same two steps from code, so
 * it also fires the listener.
 */
package at.torvaria.lisaapp.view.map

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.view.isGone

import at.torvaria.lisaapp.R

class MapSelectionFloatingActionMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FloatingActionMenu(context, attrs, defStyleAttr) {

    /**
     * This stays null until setOnClickListener is called, so earlier clicks only move the
     * highlight.
     */
    private var clickListener : OnClickListener? = null

    interface OnClickListener {
        fun changeMapLayer (index : Int)
    }

    init {
        CardView.inflate(context, R.layout.floatingactionmenu_mapselection, this)

        // Only these two are cleared here, so the standard button keeps whatever selection state
        // the layout gives it.
        findViewById<SelectedMapButton>(R.id.smb_satellit).isSelected = false
        findViewById<SelectedMapButton>(R.id.smb_mapbox).isSelected = false
        // The menu starts hidden, and nothing in this class shows it again.
        this.isGone = true

        findViewById<SelectedMapButton>(R.id.smb_standart).setOnButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectMapWithIndex(0)
                clickListener?.changeMapLayer(0)

            }
        })
        findViewById<SelectedMapButton>(R.id.smb_satellit).setOnButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectMapWithIndex(1)
                clickListener?.changeMapLayer(1)
            }
        })
        findViewById<SelectedMapButton>(R.id.smb_mapbox).setOnButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectMapWithIndex(2)
                clickListener?.changeMapLayer(2)
            }
        })
    }

    /**
     * This takes the menu's own interface, so it is an overload beside View.setOnClickListener
     * rather than a replacement for it.
     */
    fun setOnClickListener (l: OnClickListener?) {
        clickListener = l
    }

    /**
     * An index outside 0..2 throws NotImplementedError before the listener is reached.
     */
    fun setSelectedMapLayerIndex (index : Int) {
        selectMapWithIndex(index)
        clickListener?.changeMapLayer(index)
    }

    /**
     * For example, index 1 marks the satellit button selected and clears the other two, so exactly
     * one stays selected.
     */
    private fun selectMapWithIndex (index : Int) {
        when (index) {
            0 -> {
                findViewById<SelectedMapButton>(R.id.smb_standart).isSelected = true
                findViewById<SelectedMapButton>(R.id.smb_satellit).isSelected = false
                findViewById<SelectedMapButton>(R.id.smb_mapbox).isSelected = false
            }
            1 -> {
                findViewById<SelectedMapButton>(R.id.smb_standart).isSelected = false
                findViewById<SelectedMapButton>(R.id.smb_satellit).isSelected = true
                findViewById<SelectedMapButton>(R.id.smb_mapbox).isSelected = false
            }
            2 -> {
                findViewById<SelectedMapButton>(R.id.smb_standart).isSelected = false
                findViewById<SelectedMapButton>(R.id.smb_satellit).isSelected = false
                findViewById<SelectedMapButton>(R.id.smb_mapbox).isSelected = true
            }
            else -> throw NotImplementedError()
        }
    }
}
