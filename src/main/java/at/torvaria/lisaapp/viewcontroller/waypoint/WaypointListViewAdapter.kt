/*
 * Shows waypoints in a RecyclerView from two lists: itemRes is the full source list, and
 * itemResFiltered is the visible list that every position refers to. Each row is bound by
 * WaypointViewHolder, which forwards clicks and long clicks, keeps the row checkbox in step with
 * selectedIds, and then calls the optional bind listener. filter builds a new visible list from
 * itemRes and swaps it in. updateWaypoint replaces both lists, while removeWaypoint removes one id
 * from both.
 */
package at.torvaria.lisaapp.viewcontroller.waypoint

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.Waypoint

/**
 * itemRes is the list each search starts from. layoutRes is inflated for every row, so any layout
 * passed in must still contain chkBox_selectedWaypoint, because bind looks it up.
 */
class WaypointListViewAdapter(var itemRes: MutableList<Waypoint>,
                              private var bindViewToObjListener: OnBindViewToObjListener? = null,
                              var itemClickListener: OnItemClickListener? = null,
                              private var filterListener: OnFilterListener? = null,
                              @LayoutRes var layoutRes: Int = R.layout.waypoint_item_row
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a separate copy, so removing an item from the visible list leaves itemRes untouched.
     * It starts unfiltered.
     */
    private var itemResFiltered: MutableList<Waypoint> = itemRes.toMutableList()
    /**
     * Holds the ids of checked waypoints, not their positions, so a checked waypoint stays checked
     * after a search hides or moves rows.
     */
    var selectedIds: MutableList<Int> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = parent.inflate(layoutRes, false)
        return WaypointViewHolder(v)
    }


    /**
     * Makes the given list the new source and shows all of it, which drops any active search.
     * Every row is redrawn, and selectedIds is kept.
     */
    fun updateWaypoint(itemRes: MutableList<Waypoint>) {
        this.itemRes = itemRes
        this.itemResFiltered = itemRes.toMutableList()
        this.notifyDataSetChanged()
    }

    /**
     * The id is looked up in each list separately because positions differ while a search is
     * active. For example, with source [A,B,C] and visible [C], removing C deletes source index 2
     * and visible index 0, and position 0 is notified.
     */
    fun removeWaypoint(id: Int) {
        val index = itemRes.indexOfFirst { it.id == id }
        itemRes.removeAt(index)
        val fIndex = itemResFiltered.indexOfFirst { it.id == id }
        // A waypoint the search hides is not in the visible list.
        if (fIndex != -1) {
            itemResFiltered.removeAt(fIndex)
            notifyItemRemoved(fIndex)
        }
    }

    fun clearSelectedIds() {
        selectedIds.clear()

    }

    /**
     * The count comes from the visible list, so positions in binding and in click handlers index
     * itemResFiltered.
     */
    override fun getItemCount(): Int {
        return itemResFiltered.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WaypointViewHolder).bind(itemResFiltered[position])
    }

    /**
     * This is an inner class so it can read the adapter's visible list, selectedIds and listeners.
     */
    inner class WaypointViewHolder(val view: View) : BaseViewHolder<Waypoint>(view), View.OnClickListener, View.OnLongClickListener {

        // Forward clicks to the item click listener
        override fun onClick(v: View) {
            // A row that is being removed or rebound has no position yet.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemClickListener?.onClick(this@WaypointListViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@WaypointListViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
            // The long click is consumed, so no click follows when the finger lifts.
            return true
        }

        override fun bind(item: Waypoint, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)

            val checkbox: CheckBox = view.findViewById(R.id.chkBox_selectedWaypoint)
            // The listener is replaced on every bind, so a recycled row records the id of the item
            // it currently shows, and shows whether that item is selected.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = itemResFiltered[adapterPosition].id in selectedIds
            checkbox.setOnCheckedChangeListener { _, b ->
                if (b) {
                    // adapterPosition is read when the box is toggled, not when the row is bound,
                    // so the id is that of the item the row shows at that moment.
                    selectedIds.add(itemResFiltered[adapterPosition].id)
                } else {
                    selectedIds.remove(itemResFiltered[adapterPosition].id)
                }

            }
            (bindViewToObjListener)?.onBind(this@WaypointListViewAdapter, itemResFiltered[adapterPosition], view, adapterPosition)
        }

    }

    /**
     * A new Filter is made on each call. Filter runs performFiltering on a worker thread.
     */
    fun filter(charSearch: String?) {
        MissionFilter().filter(charSearch)
    }

    inner class MissionFilter : Filter() {
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            itemResFiltered = results!!.values as MutableList<Waypoint>
            notifyDataSetChanged()
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList: MutableList<Waypoint>
            // A null or empty search shows every waypoint, in a list of its own.
            if (constraint == null || constraint.isEmpty()) {
                filteredList = itemRes.toMutableList()
            } else {
                val filterPattern = constraint.toString()
                // When a filter listener is set, it alone decides which waypoints match. Otherwise
                // a waypoint matches if its title contains the text, ignoring case, so "ber"
                // matches "Oberdorf" and a null title never matches.
                filteredList = itemRes.filter {
                    if (filterListener != null) {
                        filterListener!!.onFilder(this@WaypointListViewAdapter, it, filterPattern)
                    } else {
                        it.title?.contains(filterPattern, ignoreCase = true) ?: false
                    }
                }.toMutableList()
            }

            // The list shown is replaced in publishResults, on the UI thread.
            val filterResults = FilterResults()
            filterResults.values = filteredList
            return filterResults
        }
    }

    interface OnBindViewToObjListener {
        fun onBind(adapter: WaypointListViewAdapter, itemRes: Waypoint, view: View, position: Int)
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the one it needs.
     */
    interface OnItemClickListener {
        fun onClick(adapter: WaypointListViewAdapter, itemRes: Waypoint, view: View, position: Int) {

        }

        fun onLongClick(adapter: WaypointListViewAdapter, itemRes: Waypoint, view: View, position: Int) {

        }
    }

    /**
     * Returns true to keep the waypoint visible for the given non-empty search text.
     */
    interface OnFilterListener {
        fun onFilder(adapter: WaypointListViewAdapter, itemRes: Waypoint, charSearch: String): Boolean
    }

}
