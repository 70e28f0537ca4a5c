package monitor

import app.log.LogUtils

/** The event log under the name some callers import (monitor.EventReporter); writes through LogUtils.writeLog. */
object EventReporter {
    fun report(tag: String, data: Any?) = LogUtils.writeLog(tag, data)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun getStackTrace(): String = LogUtils.buildCallStack()
}
