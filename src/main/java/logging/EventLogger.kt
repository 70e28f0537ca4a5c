package logging

import app.log.Defaults
import app.log.LogUtils

/**
 * The event log under the name its call sites use; every call writes through
 * LogUtils.writeLog. upload / important / immediate ask for the entry to be written even when the
 * log filter would drop its tag (writeLog's force).
 */
object EventLogger {

    fun log(tag: String, data: Any?, upload: Boolean = false, important: Boolean = false) =
        LogUtils.writeLog(tag, data, force = upload || important)

    fun e(tag: String, data: Any?, upload: Boolean = false) = LogUtils.writeLog(tag, data, force = upload)

    fun logEvent(tag: String, data: Any?, immediate: Boolean = false) = LogUtils.writeLog(tag, data, force = immediate)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun getStackTrace(): String = LogUtils.buildCallStack()
}

/** The trace id error logs fall back to (Defaults.DefaultXid). */
object XidProvider {
    fun xid(): String? = Defaults.DefaultXid.get()

    fun defaultXid(): String? = Defaults.DefaultXid.get()
}
