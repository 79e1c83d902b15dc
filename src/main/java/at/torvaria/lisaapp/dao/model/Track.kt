/*
 * Holds one recorded track and its upload state; the companion constants name a local table and
 * its columns, and getWorkflowStatusRes maps the integer status to a label string resource.
 */
package at.torvaria.lisaapp.dao.model

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.lisaapp.R
import java.util.Date

/**
 * <b>File:</b> at.torvaria.lisaapp.dao.model.Track<br>
 */
data class Track(var uuid: String, var missionId: Long?, var startDate: Date? = null,
                 var endDate: Date? = null, var workflowStatus: Int = WorkflowStatus.NEW,
                 var positions: List<Position> = emptyList())
{
    companion object {
        val TABLE = "local_track"
        val COLUMN_ID = "id"
        val COLUMN_WORKFLOW_STATUS = "workflow_status"
        val COLUMN_JSON = "json"
    }

    /**
     * Plain Int constants, so workflowStatus is not limited to these four values.
     */
    object WorkflowStatus {
        val NEW = 0
        val UPLOADED = 1
        val DELETED = 2
        val INTERNAL = 3
    }

    fun getWorkflowStatusRes(): Int {
        // INTERNAL and any unknown value fall to else and are labeled as new.
        return when(workflowStatus) {
            WorkflowStatus.UPLOADED -> R.string.upload
            WorkflowStatus.DELETED -> R.string.deleted
            else -> R.string._new
        }
    }
}
