package analytics

import app.log.LogUtils

/** A user action event (e.g. "crm_event_choose_customer"), written to the event log under its name. */
object EventTracker {
    fun logEvent(event: String) = LogUtils.writeLog("event", mapOf("event" to event))
}
