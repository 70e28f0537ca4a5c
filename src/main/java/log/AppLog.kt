package log

import app.log.LogUtils

/**
 * The log under the name the attendance list uses. Every entry goes through
 * LogUtils.writeLog, which only writes to the device's log files; localOnly entries (debug traces)
 * are written only when the log filter lets their tag through, the others always.
 */
object AppLog {

    fun log(tag: String, msgWrap: Any?, localOnly: Boolean = false) = LogUtils.writeLog(tag, msgWrap, force = !localOnly)

    /** The app's own frames (com.fensaren.*) of the current call, at most 10. */
    fun buildCallStack(): String = LogUtils.buildCallStack()
}
