package logging

import app.log.LogUtils

/** The event log under the name some callers import (logging.AppLogUtils); writes through LogUtils.writeLog, upload forcing the entry past the log filter. */
object AppLogUtils {
    fun log(tag: String, data: Any?, upload: Boolean = false) = LogUtils.writeLog(tag, data, force = upload)
}
