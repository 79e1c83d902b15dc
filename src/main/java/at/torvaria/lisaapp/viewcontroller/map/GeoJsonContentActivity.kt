/*
 * Shows one GeoJSON element's name and description as key/value rows in a RecyclerView. onCreate
 * reads an element id from the launching intent, looks the element up through a view model
 * obtained from Kodein, and fills the title and list from it. The action bar's up arrow behaves
 * like the back button.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.util.IntentParameters
import at.torvaria.lisaapp.viewcontroller.mission.KeyValueViewAdapter

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.appbar.CollapsingToolbarLayout

class GeoJsonContentActivity : KodeinAppCompatActivity() {

    /**
     * Resolved from Kodein through a property delegate, with this activity as the context, so it
     * is first read inside onCreate.
     */
    private val viewModel: GeoJsonConentViewModel by with(this as FragmentActivity).instance()




    lateinit var adapter: KeyValueViewAdapter
    lateinit var collapsingToolbar: CollapsingToolbarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geojson_content)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        var intent = getIntent()
        val bundle = intent.extras
        // The id is read as an Int and widened to Long for the lookup; if the key is absent,
        // getInt returns its default of 0.
        var id = bundle!!.getInt(IntentParameters.GeojsonId.name)

        val geojsonElement = viewModel.getGeojsonById(id.toLong())

        // Only when an element is found are the title and list set up and adapter assigned;
        // otherwise the bare layout is shown.
        if (geojsonElement != null) {
            geojsonElement.name?.let {
                supportActionBar?.title = it
            }

            //Create list with name and description and put it in a Key/Value form into the RecyclerView
            val informations = ArrayList<Pair<String, String>>()
            geojsonElement.name?.let {
                informations.add(Pair(getString(R.string.title), it))
            }
            geojsonElement.description?.let {
                informations.add(Pair(getString(R.string.description), it))
            }
            adapter = KeyValueViewAdapter(informations)

            //init click listener
            adapter.itemClickListener = (object : KeyValueViewAdapter.OnItemClickListener {
                override fun onClick(adapter: KeyValueViewAdapter, itemRes: Pair<String, String>, view: View, position: Int) {
                }
            })

            //init recycler view adapters
            adapter.also {
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_keyValue)
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = adapter
            }

        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            // The up arrow enabled in onCreate acts like back, and returning true marks the event
            // as handled.
            android.R.id.home -> {onBackPressed(); return true}
            else -> return  super.onOptionsItemSelected(item)

        }



    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
