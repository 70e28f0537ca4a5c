package app.logger

import app.log.LogUtils

/** A debug-only log line (not uploaded). */
fun log(message: String) {
    LogUtils.log(data = message, debugOnly = true)
}
