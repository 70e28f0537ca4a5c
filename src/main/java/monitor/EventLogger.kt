package monitor

import app.log.Defaults
import app.log.LogUtils

/**
 * The event log under the name its call sites use; every call writes through
 * LogUtils.writeLog, immediate forcing the entry past the log filter (writeLog's force).
 */
object EventLogger {

    fun report(tag: String, data: Any?, immediate: Boolean = false) = LogUtils.writeLog(tag, data, force = immediate)

    fun logEvent(tag: String, data: Any?, immediate: Boolean = false) = LogUtils.writeLog(tag, data, force = immediate)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun getStackTrace(): String = LogUtils.buildCallStack()
}

/** The trace id error logs fall back to (Defaults.DefaultXid). */
object XidProvider {
    fun defaultXid(): String? = Defaults.DefaultXid.get()

    fun xid(): String? = Defaults.DefaultXid.get()
}
