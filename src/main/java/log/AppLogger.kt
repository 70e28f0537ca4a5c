package log

import app.log.LogUtils

/**
 * The log under the name some callers import (log.AppLogger); writes through LogUtils.writeLog,
 * isReportOnline forcing the entry past the log filter.
 */
object AppLogger {
    fun log(tag: String, data: Any?, isReportOnline: Boolean = false) = LogUtils.writeLog(tag, data, force = isReportOnline)

    fun report(tag: String, data: Any?) = LogUtils.writeLog(tag, data)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun buildCallStack(): String = LogUtils.buildCallStack()
}
