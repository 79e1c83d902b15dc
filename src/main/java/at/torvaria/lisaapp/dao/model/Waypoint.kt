/*
 * Holds one mission waypoint with its optional title, comment and position, attached image URIs,
 * edit date and an integer workflow status. workflowStatusRes turns that status into a display
 * string resource, and the companion names a table with id, workflow-status and JSON columns.
 */
package at.torvaria.lisaapp.dao.model

import android.net.Uri
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.lisaapp.R
import java.util.Date

data class Waypoint(
    var id: Int = -1,
    val title: String? = null,
    val comment: String? = null,
    var missionId: Long = -1,
    val position: Position? = null,
    var images: List<Uri> = emptyList(),
    val editDate: Date = Date(),
    var workflowStatus: Int = WorkflowStatus.NEW
) {

    object WorkflowStatus {
        val NEW: Int = 0
        val UPLOADED: Int = 1
        val DELETED: Int = 2
        val INTERNAL: Int = 3
    }

    /**
     * INTERNAL and any unknown status fall back to the same string as NEW.
     */
    val workflowStatusRes: Int
        get() = when (workflowStatus) {
            WorkflowStatus.NEW -> R.string._new
            WorkflowStatus.UPLOADED -> R.string.upload
            WorkflowStatus.DELETED -> R.string.deleted
            else -> R.string._new
        }

    companion object {

        val TABLE: String = "waypoint"

        val COLUMN_ID: String = "id"
        val COLUMN_WORKFLOW_STATUS: String = "workflow_status"
        val COLUMN_JSON: String = "json"
    }
}
