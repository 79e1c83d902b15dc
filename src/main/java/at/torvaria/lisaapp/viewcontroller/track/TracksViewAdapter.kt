package at.torvaria.lisaapp.viewcontroller.track

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.view.model.TrackVo

class TracksViewAdapter constructor(
    var itemRes: List<TrackVo> = ArrayList(),
    private var bindViewToObjListener: OnBindViewToObjListener? = null,
    private var itemClickListener: OnItemClickListener? = null,
    private var filterListener: OnFilterListener? = null,
    @LayoutRes var layoutRes: Int = R.layout.track_row
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Starts as the same list as itemRes. Item count, binding and clicks all read this list, so
     * with no search active every item is shown.
     */
    private var itemResFiltered = itemRes

    /**
     * returns holder for mission
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TrackViewHolder(parent.inflate(layoutRes, false))
    }

    /**
     * number of items
     */
    override fun getItemCount(): Int = itemResFiltered.size


    /**
     * binds item for ui
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TrackViewHolder).bind(itemResFiltered[position])
    }

    /**
     * replaces current mission list
     */
    fun updateTrack(itemRes: List<TrackVo>) {
        this.itemRes = itemRes
        // Replacing the data also drops any active search result.
        this.itemResFiltered = itemRes
        notifyDataSetChanged()
    }

    fun addTrack(itemCat: List<TrackVo>) {
        // `+` builds a new list, so the list passed to updateTrack is not changed. The search
        // result is dropped here as well.
        this.itemRes = this.itemRes + itemCat
        this.itemResFiltered = this.itemRes
        notifyDataSetChanged()
    }


    private val filter = MissionFilter()

    /**
     * calls filter on all mission from list
     */
    fun filter(charSearch: String?) {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the list updates asynchronously. The one filter drops a search a newer one overtakes.
        filter.filter(charSearch)
    }


    /**
     * interaction for binding component to mission.
     */
    interface OnBindViewToObjListener {

        fun onBind(adapter: TracksViewAdapter, itemRes: TrackVo, view: View, position: Int)
    }


    /**
     * Interface for click on mission
     */
    interface OnItemClickListener {

        /**
         * Default empty bodies let implementers override only the callbacks they need.
         */
        fun onLoginInOutClick(
            adapter: TracksViewAdapter,
            itemRes: TrackVo,
            view: View,
            position: Int,
            isLogin: Boolean
        ) {
        }

        fun onClick(adapter: TracksViewAdapter, itemRes: TrackVo, view: View, position: Int) {}

        fun onLongClick(adapter: TracksViewAdapter, itemRes: TrackVo, view: View, position: Int) {}

    }


    /**
     * interaction for filtering mission [performFiltering]
     */
    interface OnFilterListener {

        /**
         * Return true to keep the item. This is called once per item on the filter worker thread.
         */
        fun onFilder(adapter: TracksViewAdapter, itemRes: TrackVo, charSearch: String): Boolean
    }

    /**
     * implementation ViewHolder for mission
     */
    inner class TrackViewHolder constructor(val view: View) :
        BaseViewHolder<TrackVo>(view), View.OnClickListener, View.OnLongClickListener {

        override fun onClick(v: View) {
            // A row that is being removed or rebound has no position yet.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // adapterPosition indexes itemResFiltered, the same list the row was bound from.
            itemClickListener?.onClick(this@TracksViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@TracksViewAdapter, itemResFiltered[adapterPosition], v, adapterPosition)
            // Returning false leaves the long press unconsumed, so Android may also deliver
            // onClick when the finger lifts.
            return false
        }


        /**
         * Listeners are set again on every rebind. The bound item is read from itemResFiltered at
         * adapterPosition.
         */
        override fun bind(item: TrackVo, renderType: Int) {


            view.setOnLongClickListener(this)
            view.setOnClickListener(this)


            bindViewToObjListener?.onBind(this@TracksViewAdapter, itemResFiltered[this.adapterPosition], view, this.adapterPosition)
        }


    }


    /**
     * filters all mission
     */
    inner class MissionFilter : Filter() {

        /**
         * this method is called on worker thread and filters items than (publishResults())
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or empty search restores the full list. It is shown from publishResults, on the
            // UI thread.
            val filtered = if (constraint == null || constraint.isEmpty()) {
                itemRes
            } else {

                val charSearch = constraint.toString()
                itemRes.filter {
                    // A filterListener, when set, replaces the default name match entirely.
                    when (filterListener) {
                        null -> {
                            // The default match is a case-insensitive substring of missionName.
                            it.missionName.contains(charSearch, true)
                        }
                        else -> {
                            filterListener!!.onFilder(this@TracksViewAdapter, it, charSearch)
                        }
                    }
                }
            }


            val filterResults = FilterResults()
            filterResults.values = filtered
            return filterResults
        }

        /**
         * publish filtered item to ui
         */
        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            // The cast holds because performFiltering always stores a List<TrackVo> in values.
            itemResFiltered = filterResults!!.values as List<TrackVo>
            notifyDataSetChanged()
        }
    }
}
