package logging

import app.log.LogUtils

/** The error log under the name some callers import (logging.Log); writes through LogUtils.writeLog, includeDisplayInfo forcing the entry past the log filter. */
object Log {
    fun logError(tag: String, data: Any?, includeDisplayInfo: Boolean = false) =
        LogUtils.writeLog(tag, data, force = includeDisplayInfo)
}
