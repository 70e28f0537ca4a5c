package tracking

import app.log.LogUtils

/** The event log under the name some callers import (tracking.EventLogger); writes through LogUtils.writeLog, report forcing the entry past the log filter. */
object EventLogger {
    fun log(tag: String, data: Any?, report: Boolean = false) = LogUtils.writeLog(tag, data, force = report)
}
