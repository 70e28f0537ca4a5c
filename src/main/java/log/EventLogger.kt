package log

import app.log.LogUtils

/** The event log under the name some callers import (log.EventLogger); writes through LogUtils.writeLog, immediate forcing the entry past the log filter. */
object EventLogger {
    fun logEvent(tag: String, data: Any?, immediate: Boolean = false) = LogUtils.writeLog(tag, data, force = immediate)

    fun report(tag: String, data: Any?) = LogUtils.writeLog(tag, data)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun getStackTraceString(): String = LogUtils.buildCallStack()
}
