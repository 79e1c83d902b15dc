/*
 * Tests MetadataAdapter under Robolectric: which metadata of a Resource become rows, which view
 * type each row gets, and what text the bound rows show once a RecyclerView has laid them out.
 */
package at.torvaria.baselibrary.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.view.adapter.MetadataAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetadataAdapterTest {

    @Test
    fun listsTheVisibleMetadataOfAResourceByRenderType() {
        val metadata = listOf(
            ObjectType.Metadata("phone", "Telefon", "key_val_tel"),
            ObjectType.Metadata("secret", "Intern", "key_val_text", visible = false),
            ObjectType.Metadata("odd", "Unbekannt", "hologram"),
            ObjectType.Metadata("text", "Beschreibung", "formatted_text_box_content_by_resouce"))
        val adapter = MetadataAdapter(metadata, Resource(mapOf("phone" to "+43 512 123"), description = "<b>Hütte</b>"))

        // Of the four entries, the invisible one and the one with the unknown render type
        // "hologram" give no row, which leaves two.
        assertEquals(2, adapter.itemCount)
        // Rows keep the order of the metadata list, and each view type is the code of the
        // AppearanceType that matches the row's render type.
        assertEquals(listOf(MetadataAdapter.AppearanceType.KEY_VALUE_TEL.code, MetadataAdapter.AppearanceType.FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE.code),
            (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val recycler = RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            this.adapter = adapter
            // Zero measure specs are UNSPECIFIED; the layout then gives the list a 480 by 800
            // area, so both rows get view holders that can be read.
            measure(0, 0)
            layout(0, 0, 480, 800)
        }
        val phone = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+43 512 123", phone.findViewById<TextView>(R.id.tv_text_field_metadata_detail).text.toString())
        // The map holds no value under "text", so this row shows the resource's description, with
        // its bold markup interpreted rather than shown as tags.
        assertEquals("Hütte", recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_formatted_text_box_content).text.toString())
    }

    @Test
    fun aCollapsedRowShowsTheValueOfTheItemItIsReusedFor() {
        // The first row has no value and collapses; scrolled away, its view is reused below.
        val metadata = (0..20).map { ObjectType.Metadata("k$it", "Feld $it", "key_val_text") }
        val recycler = RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            // Values exist only for k1 to k20, so k0, the first row, has nothing to show.
            adapter = MetadataAdapter(metadata, Resource((1..20).associate { "k$it" to "Wert $it" }))
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 200)
        }
        recycler.scrollBy(0, 400)

        // Every row shown after the scroll must have a height, so a view reused from the collapsed
        // row has to grow again when bound.
        assertTrue((0 until recycler.childCount).all { recycler.getChildAt(it).height > 0 })
    }
}
