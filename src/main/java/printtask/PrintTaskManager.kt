package printtask

import java.util.UUID

/** Print task ids: one id ties together the local and cloud prints of one print request. */
object PrintTaskManager {
    fun newTaskId(): String = UUID.randomUUID().toString()
}
