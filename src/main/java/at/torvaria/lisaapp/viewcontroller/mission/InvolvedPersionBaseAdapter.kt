/*
 * Adapts a list of InvolvedPerson objects for an AdapterView, building each row with the person's
 * image, full name and type label. getView inflates a fresh row on every call and ignores
 * convertView, which the lint suppression acknowledges.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.InvolvedPerson
import com.facebook.drawee.view.SimpleDraweeView

class InvolvedPersionBaseAdapter(
    val context: Context, var itemRes: List<InvolvedPerson>
) : BaseAdapter() {
    override fun getCount(): Int {
        return itemRes.size
    }

    override fun getItem(position: Int): Any {
        return  itemRes[position]
    }

    /**
     * Row ids are just positions, not ids of the persons.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


  @SuppressLint("ViewHolder")
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
      var person = itemRes[position]

      val rowView: View
      val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

      // Inflated with a null parent, so layout params from the row's root aren't applied.
      rowView = inflater.inflate(R.layout.involvedpersion_row, null)

      // The first medium's thumbnail becomes the background; otherwise a placeholder icon is used.
      val medium = person.mediums?.firstOrNull()?:null
      var thumbnail: Drawable? = if(medium !=null){
          medium.thumbnail
      }else {
          null
      }

      if(thumbnail!=null){
          rowView.findViewById<SimpleDraweeView>(R.id.sdv_background)
              .setBackgroundDrawable(thumbnail)
      }else{
          rowView.findViewById<SimpleDraweeView>(R.id.sdv_background)
          .setBackgroundResource(R.drawable.ic_user_slash_solid);
      }

      // The red point is always drawn as the image on top of whichever background was chosen.
      rowView.findViewById<SimpleDraweeView>(R.id.sdv_background)
          .setActualImageResource(R.drawable.ic_point_red);


      val tvTitle = rowView.findViewById(R.id.tv_title) as TextView
      tvTitle.text = person.firstname + " " + person.lastname

      val tvDetail = rowView.findViewById(R.id.tv_detail) as TextView
      // typeResId must be a valid string resource id, or getString throws.
      tvDetail.text = context.getString(person.typeResId)

      return rowView
  }
}
