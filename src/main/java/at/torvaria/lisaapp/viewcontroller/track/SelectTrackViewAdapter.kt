/*
 * Shows a list of TrackVo rows, each with a checkbox, keeps the set of checked track ids, and
 * narrows the rows by a search text. The adapter holds the full list itemRes and the shown copy
 * itemResFiltered. Every position from RecyclerView indexes the shown copy. filter runs
 * MissionFilter, whose result replaces the shown copy, while updateTrack and removeTrack change
 * both lists. Optional listeners can take over click handling, extra row binding and the match
 * rule.
 */
package at.torvaria.lisaapp.viewcontroller.track

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.view.model.TrackVo

class SelectTrackViewAdapter(
    var itemRes: MutableList<TrackVo>,
    private var bindViewToObjListener: OnBindViewToObjListener? = null,
    var itemClickListener: OnItemClickListener? = null,
    private var filterListener: OnFilterListener? = null,
    @LayoutRes var layoutRes: Int = R.layout.track_select_row
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows actually shown. It starts as a separate copy of itemRes, so filtering never changes the
     * full list.
     */
    private var itemResFiltered: MutableList<TrackVo> = itemRes.toMutableList()
    /**
     * Track ids of checked rows. They are kept by id rather than by position, so they survive
     * filtering, updateTrack and removal. Only clearSelectedIds or unchecking a box removes
     * entries.
     */
    var selectedIds: MutableList<String> = mutableListOf()

    fun removeTrack(id: String) {
        val pos = itemRes.indexOfFirst { it.trackId == id }
        itemRes.removeAt(pos)
        // The track is removed from each list separately because its index can differ, e.g. 5 in
        // itemRes but 1 in the filtered list. The notification uses the filtered index, since that
        // is what the RecyclerView shows.
        val posFilter = itemResFiltered.indexOfFirst { it.trackId == id }
        itemResFiltered.removeAt(posFilter)
        notifyItemRemoved(posFilter)
    }

    fun clearSelectedIds() {
        selectedIds.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = WaypointViewHolder(parent.inflate(layoutRes, false))
        return viewHolder
    }

    /**
     * Replaces the full list and resets the shown rows to all of it, so any search in effect is
     * dropped until filter is called again.
     */
    fun updateTrack(itemRes: MutableList<TrackVo>) {
        this.itemRes = itemRes
        itemResFiltered = itemRes.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemResFiltered.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WaypointViewHolder).bind(itemResFiltered[position])
    }

    /**
     * android.widget.Filter runs the matching on a worker thread, so the shown rows change after
     * this returns, not during the call. Null or empty text restores every row.
     */
    fun filter(charSearch: String?) {
        MissionFilter().filter(charSearch)
    }

    interface OnItemClickListener {
        fun onClick(
            adapter: SelectTrackViewAdapter,
            itemRes: TrackVo,
            view: View,
            position: Int
        ) {

        }

        fun onLongClick(
            adapter: SelectTrackViewAdapter,
            itemRes: TrackVo,
            view: View,
            position: Int
        ) {
        }
    }

    interface OnFilterListener {
        fun onFilder(
            adapter: SelectTrackViewAdapter,
            itemRes: TrackVo,
            charSearch: String
        ): Boolean
    }

    interface OnBindViewToObjListener {
        fun onBind(
            adapter: SelectTrackViewAdapter,
            itemRes: TrackVo,
            view: View,
            position: Int
        )
    }


    /**
     * Reads its item from itemResFiltered by the current adapter position, not from a stored
     * reference.
     */
    inner class WaypointViewHolder(val view: View) : BaseViewHolder<TrackVo>(view),
        View.OnClickListener, View.OnLongClickListener {
        override fun onClick(v: View) {
            // A row that is being removed or rebound has no position yet.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemClickListener?.onClick(this@SelectTrackViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
        }

        /**
         * Returning false reports the long press as not consumed.
         */
        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@SelectTrackViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
            return false
        }

        override fun bind(item: TrackVo, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            val chkBox = view.findViewById<CheckBox>(R.id.chkBox_selectedWaypoint)
            // A recycled row still carries the listener from its previous item. Setting isChecked
            // with that listener attached would add or remove the wrong id in selectedIds.
            chkBox.setOnCheckedChangeListener(null)
            chkBox.isChecked = itemResFiltered[adapterPosition].trackId in selectedIds
            chkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // The id is looked up by position at the moment of the change, not taken from the
                // item bound earlier.
                override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                    if (checked) {
                        selectedIds.add(itemResFiltered[adapterPosition].trackId)
                    } else {
                        selectedIds.remove(itemResFiltered[adapterPosition].trackId)
                    }
                }
            })
            // Called last, after click and checkbox wiring, so the listener can fill in the rest
            // of the row's views.
            bindViewToObjListener?.onBind(this@SelectTrackViewAdapter, itemResFiltered[adapterPosition], view, adapterPosition)
        }
    }

    inner class MissionFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var charSearch = constraint
            // The list shown is replaced in publishResults, on the UI thread.
            val filtered: MutableList<TrackVo>

            // An empty search keeps a copy of the whole list.
            if (charSearch == null || charSearch.isEmpty()) {
                filtered = itemRes.toMutableList()
            } else {
                charSearch = charSearch.toString()

                val filterList = itemRes.filter {

                    // A filterListener replaces the default rule entirely, and its Boolean decides
                    // whether the track is kept.
                    if (filterListener != null) {
                        filterListener!!.onFilder(
                            this@SelectTrackViewAdapter,
                            it,
                            charSearch
                        )
                    } else {
                        // Default filter behavior
                        val selectedMission = it.missionName?.let {
                            it.contains(charSearch, true)
                        } == true

                        selectedMission
                    }
                }

                filtered = filterList.toMutableList()
            }

            var filteredResults = FilterResults()
            filteredResults.values = filtered

            return filteredResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Runs on the UI thread, so the shown list is swapped and redrawn there.
            itemResFiltered = results!!.values as MutableList<TrackVo>
            notifyDataSetChanged()
        }
    }
}
