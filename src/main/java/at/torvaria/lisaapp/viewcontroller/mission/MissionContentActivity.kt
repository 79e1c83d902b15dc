/*
 * Shows the detail screen for one user mission, which it looks up through the view model by the
 * mission id in the starting intent. Each text view and the involved-persons grid starts hidden
 * and is shown only when its data is present. Organisation, type and state go into a key-value
 * list. Tapping the organisation row opens the organisation screen. Tapping an involved person
 * opens that person's screen and passes both the mission id and the person id.
 */
package at.torvaria.lisaapp.viewcontroller.mission

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.model.InvolvedPerson
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.view.ExpandableHeightGridView

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity

import java.util.ArrayList

class MissionContentActivity : KodeinAppCompatActivity() {
    private val viewModel: MissionListViewModel by with(this as FragmentActivity).instance()
    /**
     * Assigned only inside the found-mission branch of onCreate, so it is never set when no
     * mission matches the id.
     */
    lateinit var  adapter: KeyValueViewAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission_content)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.missions))

        // Requires the starting intent to carry extras. The list screen's item click supplies
        // MissionId, and Bundle.getLong returns 0 if the key is absent.
        val missionId = intent.extras!!.getLong(IntentParameters.MissionId.name)
        // When no mission matches, none of the views below are touched and the layout stays as
        // inflated.
        val userMission =  viewModel.getUserMission(missionId)
        if(userMission!=null){
            val organisation = viewModel.getOrganisationById(userMission.mission.ownerOEId)

            val tv_mission_name = findViewById<TextView>(R.id.tv_mission_name)
            // Every section is hidden first and re-shown only once its value is known, so absent
            // fields leave no empty rows.
            tv_mission_name.visibility = View.GONE

            val tv_mission_description = findViewById<TextView>(R.id.tv_mission_description)
            tv_mission_description.visibility = View.GONE

            val tv_mission_date = findViewById<TextView>(R.id.tv_mission_date)
            tv_mission_date.visibility = View.GONE


            val gridinvalved = findViewById<ExpandableHeightGridView>(R.id.gridview_involvedpersion)
            gridinvalved.visibility = View.GONE

            val startDate  = userMission.mission.startDate
            val endDate = userMission.mission.endDate
            // With an end date the text is a range of two long-format dates joined by " - ".
            // Without one, only the start date is shown in the small format.
            if(endDate!=null){
                tv_mission_date.text =String.format("%s - %s", DateFormat.LONG.asSimpleDateFormat().formatOrNull(startDate), DateFormat.LONG.asSimpleDateFormat().formatOrNull(endDate))
            }else{
                tv_mission_date.text = DateFormat.SMALL.asSimpleDateFormat().formatOrNull(startDate)
            }
            tv_mission_date.visibility = View.VISIBLE

            // A mission name also replaces the generic missions title set above in the action bar.
            if(userMission.mission.name!=null){
                supportActionBar?.setTitle(userMission.mission.name!!)
                tv_mission_name.text =userMission.mission.name!!
                tv_mission_name.visibility = View.VISIBLE
            }

            if( userMission.mission.description!=null){
                tv_mission_description.text =userMission.mission.description
                tv_mission_description.visibility = View.VISIBLE
            }
            val keyValues = ArrayList<Pair<String,String>>()
             // The organisation row is added only when the organisation and its name are non-null,
             // which is what lets the click handler below dereference organisation with !!.
             if( organisation?.name!=null){
                   keyValues.add(Pair(getString(R.string.organisation),organisation.name!!))
             }
            val type = userMission.mission.type
            // Type and state rows are always added. Their values come from the mission's string
            // resource ids.
            keyValues.add(Pair(getString(R.string.type) ,getString(userMission.mission.typeResId)))
            val state = userMission.mission.state
            keyValues.add(Pair(getString(R.string.state) ,getString(userMission.mission.stateResId)))
            adapter = KeyValueViewAdapter(keyValues)
            adapter.itemClickListener = object  : KeyValueViewAdapter.OnItemClickListener{
                override fun onClick(adapter: KeyValueViewAdapter, itemRes: Pair<String, String>, view: View, position: Int) {
                  // Rows are told apart by their localized label text. Only the row whose label
                  // equals the organisation string starts an activity, and clicks on the type and
                  // state rows do nothing.
                  if(itemRes.first == getString(R.string.organisation)) {
                      val intent = Intent(this@MissionContentActivity, OrganisationContentActivity::class.java)
                      intent.putExtra(IntentParameters.OrganisationId.name, organisation!!.id)
                      startActivity(intent)
                  }
                }
            };
            this.findViewById<RecyclerView>(R.id.recycler_view_keyValue).apply {
                setLayoutManager(LinearLayoutManager(this@MissionContentActivity));
                setAdapter(this@MissionContentActivity.adapter)

            }


            val persons = userMission.mission.involvedPersons
            // The grid gets an adapter only for a non-null, non-empty person list; otherwise it
            // stays hidden.
            if(persons!=null && persons.isNotEmpty()){
                gridinvalved.adapter = InvolvedPersionBaseAdapter(this, persons)
                gridinvalved.visibility = View.VISIBLE
            }

            with(gridinvalved) {
                isExpanded = true // WICHTIG!
                // The tapped grid item is cast to InvolvedPerson, and its id is sent together with
                // the mission id read at the top of onCreate.
                onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    val person = parent.getItemAtPosition(position) as InvolvedPerson
                   val intent = Intent(this@MissionContentActivity, InvalvedPersonContentActivity::class.java)
                   intent.putExtra(IntentParameters.MissionId.name, missionId)
                   intent.putExtra(IntentParameters.PersionId.name,person.id)
                   startActivity(intent)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The Up arrow enabled in onCreate behaves like Back, and returning true marks the
            // menu item as handled.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
