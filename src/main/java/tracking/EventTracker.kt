package tracking

import app.log.LogUtils

/** The event log under the name some callers import (tracking.EventTracker); writes through LogUtils.writeLog, showUser forcing the entry past the log filter. */
object EventTracker {
    fun log(tag: String, data: Any?, showUser: Boolean = false) = LogUtils.writeLog(tag, data, force = showUser)
}
