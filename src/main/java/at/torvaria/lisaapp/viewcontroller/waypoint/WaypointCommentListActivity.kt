package at.torvaria.lisaapp.viewcontroller.waypoint

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.WaypointRepository

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance

/**
 * Lists the saved comment templates; the one chosen goes to the repository's selectedWaypointComment, which the
 * waypoint screen appends to its comment, and the list closes.
 */
class WaypointCommentListActivity : KodeinAppCompatActivity() {

    private val waypointRepository: WaypointRepository by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waypoint_comment_list)
        supportActionBar?.title = getString(R.string.templates)

        val comments = waypointRepository.loadWaypointComments()
        with(findViewById<ListView>(R.id.comment_list)) {
            adapter = ArrayAdapter(this@WaypointCommentListActivity, android.R.layout.simple_list_item_1, comments)
            setOnItemClickListener { _, _, position, _ ->
                waypointRepository.selectedWaypointComment.value = comments[position]
                finish()
            }
        }
    }
}
