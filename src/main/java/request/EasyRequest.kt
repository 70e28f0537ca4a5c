package request

import app.log.LogUtils

/** Request helpers: the call stack a request's failure is logged with. */
object EasyRequest {
    fun buildCallStack(): String = LogUtils.buildCallStack(2)
}
