/*
 * Shows a list of string pairs in a RecyclerView, with each row putting the first value in a title
 * view and the second in a content view of the given layout. Callers may pass listeners for
 * clicks, long clicks and a per-row bind hook. All interface methods have empty default bodies, so
 * an implementer overrides only what it needs. Each bind re-registers the holder as the row's
 * click handlers.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.adapter.BaseViewHolder
import at.torvaria.lisaapp.R

class KeyValueViewAdapter(
    var itemRes: List<Pair<String, String>>,
    var bindViewToObjListener: OnBindViewToObjListener? = null,
    var itemClickListener: OnItemClickListener? = null,
    @LayoutRes var layoutRes: Int = R.layout.key_value_row
)   : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    interface OnItemClickListener {
        fun onClick(
            adapter: KeyValueViewAdapter,
            itemRes: Pair<String, String>,
            view: View,
            position: Int
        ) {
        }

        fun onLongClick(
            adapter: KeyValueViewAdapter,
            itemRes: Pair<String, String>,
            view: View,
            position: Int
        ) {
        }
    }

    interface OnBindViewToObjListener {
        fun onBind(
            adapter: KeyValueViewAdapter,
            itemRes: Pair<String, String>,
            view: View,
            position: Int
        ) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflatedView = parent.inflate(layoutRes, false)
        return KeyValueViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return itemRes.size
    }

    /**
     * Every holder this adapter creates is a KeyValueViewHolder, so the cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as KeyValueViewHolder).bind(itemRes.get(position))
    }

    inner class KeyValueViewHolder(
        val view: View
    ) : BaseViewHolder<Any>(view), View.OnClickListener, View.OnLongClickListener {

        override fun onClick(v: View) {
            itemClickListener?.onClick(this@KeyValueViewAdapter,itemRes[adapterPosition],v,adapterPosition)

        }

        override fun onLongClick(v: View): Boolean {
            itemClickListener?.onLongClick(this@KeyValueViewAdapter,itemRes.get(adapterPosition),v,adapterPosition)
            // Returning false leaves the long press unconsumed, so the view's click handler can
            // still fire when the touch ends.
            return false
        }

        override fun bind(obj: Any, renderType: Int) {
            // Unchecked cast; the object is expected to be a Pair of strings.
            bind(obj as Pair<String,String>,renderType)
        }

        fun bind(item: Pair<String,String>, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            // The text comes from itemRes at the holder's current position, not from the item
            // argument.
            val pair = itemRes.get(adapterPosition)
            val tVTitle = view.findViewById<TextView>(R.id.tv_tile)
            tVTitle.text = pair.first


            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            tvContent.text= pair.second



            // Runs after both texts are set, so the listener sees the finished row and can change
            // it.
            bindViewToObjListener?.onBind(this@KeyValueViewAdapter,itemRes.get(adapterPosition),view,adapterPosition)

        }
    }



}
