package logging

import app.log.LogUtils

/** The print log under the name some callers import (logging.PrintLogger); writes through LogUtils.writeLog, needUpload forcing the entry past the log filter. */
object PrintLogger {
    fun log(tag: String, data: Any?, needUpload: Boolean = false) = LogUtils.writeLog(tag, data, force = needUpload)
}
