/*
 * Row holder whose subclasses fill their view from one item; renderType defaults to 0.
 */
package at.torvaria.baselibrary.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T, renderType: Int = 0)
}
