/*
 * Shows LisaUserMission rows in a RecyclerView, keeping every mission in itemRes and the rows on
 * screen in itemResFiltered. updateMission and addMission change itemRes and reset the shown list
 * to it. filter runs MissionFilter, whose publishResults replaces only itemResFiltered.
 * MissionViewHolder wires row clicks, long clicks and the login and logout buttons to
 * itemClickListener, then passes the row to bindViewToObjListener. Holder positions index into
 * itemResFiltered, so callbacks get the mission on screen, not the one at that index in the full
 * list.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.LisaUserMission

class MissionsViewAdapter(itemRes: List<LisaUserMission> = ArrayList(),
                          private var bindViewToObjListener: OnBindViewToObjListener? = null,
                          private var itemClickListener: OnItemClickListener? = null,
                          private var filterListener: OnFilterListener? = null,
                          @LayoutRes var layoutRes: Int = R.layout.mission_row) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copied into a new mutable list so addMission can append without touching the caller's list.
     */
    var itemRes: MutableList<LisaUserMission> = itemRes.toMutableList()
    /**
     * Starts as the same list object as itemRes, so until a filter result is published both names
     * refer to one list.
     */
    private var itemResFiltered: List<LisaUserMission> = this.itemRes

    /**
     * Replaces the data and drops any active filter; for example, after filtering 10 missions down
     * to 2, passing 5 missions shows all 5.
     */
    fun updateMission(itemRes: List<LisaUserMission>) {
        this.itemRes = itemRes.toMutableList()
        this.itemResFiltered = this.itemRes
        this.notifyDataSetChanged()
    }

    /**
     * Appends to the full list and discards any active filter, so old and new rows are all shown.
     */
    fun addMission(itemCat: MutableList<LisaUserMission>) {
        this.itemRes.addAll(itemCat)
        this.itemResFiltered = this.itemRes
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflate(layoutRes, false).let { v ->
            MissionViewHolder(v)
        }
        return view
    }

    /**
     * Counts only the shown rows, which can be fewer than itemRes while a filter is active.
     */
    override fun getItemCount(): Int = itemResFiltered.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mission = itemResFiltered[position]
        val r = holder as MissionViewHolder
        r.bind(mission)
    }

    interface OnBindViewToObjListener {
        fun onBind(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int)
    }

    interface OnItemClickListener {
        fun onClick(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int) {}
        fun onLongClick(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int) {}
        fun onLoginInOutClick(adapter: MissionsViewAdapter, itemRes: LisaUserMission, view: View, position: Int, isLogin: Boolean){}
    }

    interface OnFilterListener {
        fun onFilder(adapter: MissionsViewAdapter, itemRes: LisaUserMission, charSearch: String): Boolean
    }


    inner class MissionViewHolder(val view: View) : BaseViewHolder<LisaUserMission>(view), View.OnClickListener, View.OnLongClickListener {

        override fun onClick(v: View) {
            // A row that is being removed or rebound has no position yet.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemClickListener?.onClick(this@MissionsViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@MissionsViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
            // Returns false, so the long press is not reported to the view as consumed.
            return false
        }

        /**
         * Listeners are set again on every bind because holders are recycled for other rows;
         * renderType is not used here.
         */
        override fun bind(item: LisaUserMission, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            view.findViewById<Button>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The login button reports isLogin as false and the logout button below
                    // reports true.
                    itemClickListener?.onLoginInOutClick(this@MissionsViewAdapter, itemResFiltered[adapterPosition], this@MissionViewHolder.view, adapterPosition, false)
                }
            })
            view.findViewById<Button>(R.id.btn_logout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    itemClickListener?.onLoginInOutClick(this@MissionsViewAdapter, itemResFiltered[adapterPosition], this@MissionViewHolder.view, adapterPosition, true)
                }
            })
            // Runs after the click handlers are set, so the listener can replace them on this
            // view.
            bindViewToObjListener?.onBind(this@MissionsViewAdapter, itemResFiltered[adapterPosition], view, adapterPosition)
        }
    }

    /**
     * Returns before filtering ends; the new rows appear later, when publishResults runs. Each
     * call creates a new MissionFilter.
     */
    fun filter(charSearch: String?) = MissionFilter().filter(charSearch)

    inner class MissionFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // The list is handed to publishResults, which sets it on the UI thread. A null or empty
            // search restores the full list.
            val filterResults = FilterResults()
            if (constraint == null || constraint.isEmpty()) {
                filterResults.values = itemRes
            } else {
                val charString = constraint.toString()
                // without a filter listener, match the mission name case-insensitively
                filterResults.values = this@MissionsViewAdapter.itemRes.filter { filterListener?.onFilder(this@MissionsViewAdapter, it, charString) ?: it.mission.name?.contains(other = charString, ignoreCase = true) ?: false }
            }

            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Only the shown list changes; itemRes still holds every mission, so a later empty
            // search can restore them.
            itemResFiltered = results!!.values as List<LisaUserMission>
            notifyDataSetChanged()
        }

    }

}
