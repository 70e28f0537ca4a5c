package logging

import app.log.LogUtils

/** The event log under the name some callers import (logging.OneLog); writes through LogUtils.writeLog. */
object OneLog {
    fun logEvent(tag: String, data: Any?) = LogUtils.writeLog(tag, data)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun buildCallStack(): String = LogUtils.buildCallStack()
}
