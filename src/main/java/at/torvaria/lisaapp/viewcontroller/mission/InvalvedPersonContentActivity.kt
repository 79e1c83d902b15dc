/*
 * Shows the details of one involved person of a mission. The mission and person ids arrive as
 * intent extras, and the person is looked up through the injected MissionListViewModel. The
 * person's fields fill the action bar title, an image, an optional description header and a
 * key-value list. onCreate does all of this in one pass and returns early with the bare layout if
 * the person can't be found. The up arrow in the action bar is routed to the back action.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.getById
import at.torvaria.lisaapp.dao.util.IntentParameters
import com.facebook.drawee.view.SimpleDraweeView
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

class InvalvedPersonContentActivity : KodeinAppCompatActivity() {


    /**
     * Resolved lazily through Kodein, scoped to this activity as a FragmentActivity.
     */
    private val viewModel : MissionListViewModel by with(this as FragmentActivity).instance()
    lateinit var adapter: KeyValueViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_involvedperson_content)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")

        // получаем id миссии и человека
        val missionId = intent.extras?.getLong(IntentParameters.MissionId.name)!!
        // Both extras are required: if the extras bundle is absent, !! throws; if only a key is
        // missing, getLong yields 0.
        val invlovedPersonId = intent.extras?.getLong(IntentParameters.PersionId.name)!!

        val userMission = viewModel.getUserMission(missionId)
        val mission = userMission?.mission

        // Stops here when the mission or the person with that id is missing, leaving an empty
        // title and no list.
        val invalvedPerson = mission?.involvedPersons?.getById(invlovedPersonId) ?: return

        val tvHeader = findViewById<TextView>(R.id.tv_person_description)
        // Hidden until a non-null description is found below.
        tvHeader.visibility = View.GONE

        supportActionBar?.setTitle(invalvedPerson?.firstname + " " + invalvedPerson?.lastname)
        // Only the first medium's thumbnail is used; if there are no media or no thumbnail, a
        // placeholder icon is set as the background instead.
        val medium = invalvedPerson?.mediums?.firstOrNull()?:null
        var thumbnail: Drawable? = if(medium !=null){
            medium.thumbnail
        }else {
            null
        }
        if(thumbnail!=null){
            findViewById<SimpleDraweeView>(R.id.sdv_person_image)
                .setBackgroundDrawable(thumbnail)
        }else{
            findViewById<SimpleDraweeView>(R.id.sdv_person_image)
                .setBackgroundResource(R.drawable.ic_user_slash_solid);
        }
        if(invalvedPerson?.description!=null) {
            tvHeader.text = invalvedPerson?.description
            tvHeader.visibility = View.VISIBLE
        }

        // Rows keep this fixed order, and each appears only when its field is non-null, so a
        // person with just a first name and a phone yields two rows.
        val myDataset: MutableList<Pair<String,String>> = ArrayList<Pair<String,String>>()
        if(invalvedPerson?.gender!=null)  {
            myDataset.add(Pair<String,String>("Geschlecht", getString(invalvedPerson?.gender?.resId!!)))
        }

        if(invalvedPerson?.firstname!=null)  {
            myDataset.add(Pair<String,String>("Vorname", invalvedPerson?.firstname!!))
        }
        if(invalvedPerson?.lastname!=null) {
            myDataset.add(Pair<String,String>("Nachname", invalvedPerson?.lastname!!))
        }
        if(invalvedPerson?.type!=null) {
            // The row is gated on type, but its text comes from typeResId.
            myDataset.add(Pair<String,String>(getString(R.string.type), getString(invalvedPerson?.typeResId!!)))
        }
        if(invalvedPerson?.phone!=null) {
            myDataset.add(Pair<String,String>("Telefon", invalvedPerson?.phone!!))
        }



        adapter = KeyValueViewAdapter(myDataset)

        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view_keyValue)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }



}
