package tracking

import app.log.LogUtils

/** The event log under the name some callers import (tracking.Traffic); writes through LogUtils.writeLog. */
object Traffic {
    fun logEvent(tag: String, data: Any?) = LogUtils.writeLog(tag, data)
}
