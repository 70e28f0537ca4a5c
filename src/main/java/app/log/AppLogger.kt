package app.log

/** The log under the name some callers import (app.log.AppLogger); writes through LogUtils.writeLog. */
object AppLogger {
    fun writeLog(tag: String, data: Any?) = LogUtils.writeLog(tag, data)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun buildCallStack(): String = LogUtils.buildCallStack()
}
