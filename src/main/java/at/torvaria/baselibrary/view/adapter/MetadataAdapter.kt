/*
 * A RecyclerView adapter that shows a resource's metadata fields as rows. When the adapter is
 * built, getAllRealizableAndVisibleMetadata filters the metadata once, and the item count, view
 * types and binding all index that filtered list. Each row's view type is its
 * renderTypeDescription code, which picks one of two layouts in onCreateViewHolder.
 * MetadataViewHolder.bind then fills the row from itemRes. Rows with no value are collapsed to
 * height zero rather than removed, so positions stay aligned with the list, and clicks are passed
 * to the optional listener.
 */
package at.torvaria.baselibrary.view.adapter

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.getAllRealizableAndVisibleMetadata
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.inflate

class MetadataAdapter(private var metadatas: List<ObjectType.Metadata> = ArrayList(),
                           private var itemRes:Resource?,
                           private var itemClickListener: MetadataAdapter.OnItemClickListener? = null,
                           @LayoutRes var layout: Int = R.layout.resource_metadata_group_card) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only at construction from the constructor's metadatas; later changes to the metadatas
     * field do not reach it.
     */
    private var realisableAndVisbleMetadatas: List<ObjectType.Metadata> = getAllRealizableAndVisibleMetadata(metadatas)

    /**
     * Both methods have empty default bodies, so an implementer overrides only the callbacks it
     * needs.
     */
    interface OnItemClickListener {
        fun onClick(adapter: MetadataAdapter, itemMetadata: ObjectType.Metadata, view: View, position: Int) {

        }

        fun onLongClick(adapter: MetadataAdapter, itemMetadata: ObjectType.Metadata, view: View, position: Int) {

        }
    }

    override fun getItemCount(): Int = realisableAndVisbleMetadatas.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            // All six known codes are bound by the same MetadataViewHolder, which branches on the
            // render type itself; any other view type throws.
            AppearanceType.KEY_VALUE_TEXT.code, AppearanceType.KEY_VALUE_LINK.code, AppearanceType.KEY_VALUE_MAIL.code, AppearanceType.KEY_VALUE_TEL.code, AppearanceType.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code, AppearanceType.YOUTUBE_EMBED.code -> {
                holder as MetadataViewHolder
                holder.bind(realisableAndVisbleMetadatas[position],holder.itemViewType)
                return
            }
            else -> throw RuntimeException("the holder is neither 0 nor 1")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val metadata=realisableAndVisbleMetadatas[position]
        // Every filtered item must have a renderTypeDescription, or the !! throws a
        // NullPointerException while the list is being laid out.
        return metadata.renderTypeDescription!!.code
    }


    /**
     * Codes 0, 1, 2, 3 and 5 share the key/value row layout, code 4 uses the formatted text box
     * layout, and any other code throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            AppearanceType.KEY_VALUE_TEXT.code, AppearanceType.KEY_VALUE_LINK.code, AppearanceType.KEY_VALUE_MAIL.code, AppearanceType.KEY_VALUE_TEL.code, AppearanceType.YOUTUBE_EMBED.code -> {
                val customView = parent.inflate(R.layout.text_field_metadata_row, false)
                MetadataViewHolder(customView)
            }
            AppearanceType.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code-> {
                val customView = parent.inflate(R.layout.formatted_text_box_row, false)
                MetadataViewHolder(customView)
            }
            else -> throw IllegalStateException("Illegal view type")
        }
    }

    inner class MetadataViewHolder(val view: View) : BaseViewHolder<ObjectType.Metadata>(view), View.OnClickListener, View.OnLongClickListener {
        override fun onClick(v: View) {
            // Reads the item by adapterPosition at click time, so the listener gets the row
            // currently shown rather than the one first bound.
            itemClickListener?.onClick(this@MetadataAdapter, realisableAndVisbleMetadatas[adapterPosition], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            itemClickListener?.onLongClick(this@MetadataAdapter, realisableAndVisbleMetadatas[adapterPosition], v, adapterPosition)
            // Returning false leaves the long press unconsumed.
            return false
        }


        override fun bind(item:ObjectType.Metadata,renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            // The item argument is not used; the metadata is read again from the filtered list at
            // adapterPosition.
            val metadata = realisableAndVisbleMetadatas[adapterPosition]
            if (renderType == AppearanceType.YOUTUBE_EMBED.code) {
                val detail = view.findViewById<TextView>(R.id.tv_text_field_metadata_tile)
                // Looks up the value in the resource's metadata map under exportName; a missing or
                // non-String value gives null, and the row collapses.
                val youTubeUrl = itemRes?.metadata?.get(metadata.exportName) as? String
                if (youTubeUrl != null && youTubeUrl.isNotEmpty()) {
                    val playVideoButton = view.findViewById<Button>(R.id.play_video_btn)
                    detail.text = metadata.name
                    // The height is set back to WRAP_CONTENT on each bind, because a recycled
                    // holder may still carry the zero height from an earlier collapsed row.
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    playVideoButton.visibility = View.VISIBLE
                    playVideoButton.setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(clickedView: View?) {
                                    // Opens the stored URL with whatever app handles ACTION_VIEW
                                    // for it.
                                    val playYoutubeIntent = Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(youTubeUrl)
                                    )
                                    view.context.startActivity(playYoutubeIntent)
                                }
                            }
                    )
                } else {
                    view.layoutParams.height = 0
                }

            } else if(renderType ==AppearanceType.KEY_VALUE_TEXT.code||renderType ==AppearanceType.KEY_VALUE_LINK.code||renderType ==AppearanceType.KEY_VALUE_MAIL.code||renderType ==AppearanceType.KEY_VALUE_TEL.code) {
                val detail = view.findViewById<TextView>(R.id.tv_text_field_metadata_tile)
                val textView = view.findViewById<TextView>(R.id.tv_text_field_metadata_detail)
                //check json type for int value
                if (itemRes?.metadata?.get(metadata.exportName) as? String != null && (itemRes?.metadata?.get(metadata.exportName) as? String)!!.isNotEmpty()) {
                    textView.text=itemRes?.metadata?.get(metadata.exportName) as? String ?: ""
                    detail.text = metadata.name
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    view.layoutParams.height = 0
                }
            }else if(renderType ==AppearanceType.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code) {
                val detail = view.findViewById<TextView>(R.id.tv_formatted_text_box_content)
                val content:String?
                if(itemRes?.description !=null&&itemRes?.description!!.isNotEmpty()){
                    content=itemRes?.description
                }else{
                    content=itemRes?.teaser
                }
                if(content !=null){
                    // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        detail.text = Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        detail.text = Html.fromHtml(content)
                    }
                }else{
                    view.layoutParams.height = 0
                }
            }
        }
    }

    /**
     * value is the string key used to look up a type, and code is the integer used as the
     * RecyclerView view type.
     */
    enum class AppearanceType(val value: String, val code: Int) {
        KEY_VALUE_LINK(value = "key_val_link", code = 0), KEY_VALUE_TEXT(value = "key_val_text", code = 1), KEY_VALUE_MAIL(value = "key_val_mail", code = 2), KEY_VALUE_TEL(value = "key_val_tel", code = 3), FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE("formatted_text_box_content_by_resouce", 4), YOUTUBE_EMBED(value = "youtube_embed", code = 5);

        companion object {
            /**
             * A linear search over all constants that returns null when no key matches.
             */
            fun valueOfByKey(value: String): AppearanceType? = values().find { it.value == value }
        }
    }

}
