package at.torvaria.lisaapp.viewcontroller.mission

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.util.IntentParameters
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

/**
 * Organisation content activity showing description and key - value items of an organisation.
 */
class OrganisationContentActivity : KodeinAppCompatActivity() {
    /**
     * The adapter for the key : value items.
     */
    lateinit var adapter: KeyValueViewAdapter

    /**
     * Lazy initialization of the view model.
     */
    private val viewModel: MissionListViewModel by with(this as FragmentActivity).instance()

    /**
     * Creates the layout of the Organisation Activity.
     *
     * Get the organisation by id and sets description
     * and key : value items. The views needed set invisibility
     * before.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organisation_content)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title stays empty until a named organisation is found.
        supportActionBar?.title = ""

        // The activity requires an OrganisationId extra. If the extra is absent, the !! throws.
        val id = intent.extras?.getLong(IntentParameters.OrganisationId.name)!!
        // If no organisation matches the id, the layout and empty title are left as they are.
        viewModel.getOrganisationById(id)?.also { organisation ->
            organisation.name?.let {
                // The title is set only when name is non-null. For example, name "Alpha" with
                // prefix "B" gives "Alpha, B".
                if (organisation.prefix != null) {
                    supportActionBar?.title = String.format("%s, %s", it, organisation.prefix)
                } else {
                    supportActionBar?.title = it
                }
            }
            var items = arrayListOf<Pair<String, String>>()

            // Both sections are hidden first, so only those with content become visible.
            with(findViewById<TextView>(R.id.tv_organisation_description)) {
                visibility = View.GONE
            }

            with(findViewById<RecyclerView>(R.id.recycler_view_keyValue)) {
                visibility = View.GONE
            }

            organisation.description?.let {
                findViewById<TextView>(R.id.tv_organisation_description).apply {
                    text = it
                    visibility = View.VISIBLE
                }
            }
            // The key-value list is shown only when it has items.
            if (!items.isEmpty()) {
                adapter = KeyValueViewAdapter(items)
                with(findViewById<RecyclerView>(R.id.recycler_view_keyValue)) {
                    layoutManager = LinearLayoutManager(this@OrganisationContentActivity)
                    // The qualified reference is needed because inside with, adapter means the
                    // RecyclerView's property.
                    adapter = this@OrganisationContentActivity.adapter
                }
                with(findViewById<RecyclerView>(R.id.recycler_view_keyValue)) {
                    visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Overrides the onOptionsItemSelected to finish the activity at return
     * to the last activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        android.R.id.home -> {
            // Up behaves like Back and returns to the previous activity.
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
