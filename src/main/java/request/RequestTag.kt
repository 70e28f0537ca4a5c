package request

import app.log.LogUtils

/**
 * Marks where a request was started: the call stack is taken on the caller's thread, before the
 * request moves to an IO thread, so a failure logged later still names the screen code that asked.
 */
class RequestTag private constructor(val stackTrace: String) {
    companion object {
        fun create(): RequestTag = RequestTag(LogUtils.buildCallStack())
    }
}
