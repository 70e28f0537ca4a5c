/*
 * Asks the change-schedule API to settle for one shopId and always returns a BaseModel, converting
 * failures instead of rethrowing them. With no connection, an HttpException is thrown on purpose
 * so offline and server errors share one catch path. That path runs the 401 handling with
 * AuthManager, reads the x-tid header and up to 8 KiB of the error body, and builds the result
 * from ApiException. Logging uses "apiError" with phase 0 for offline, 1 for exceptions and 2 for
 * a nonzero response code.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun updateWyndMeTransactionSettle(stackTrace: String, repository: ChangeScheduleRepository, shopId: String
): BaseModel<Any?> {
    val result = try {
        if (! NetworkUtils.isConnected()) {
            LogUtils.log("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ), report = true)
            // Because this is thrown inside the try, the offline case also produces the phase-1
            // log and an ApiException-derived result.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        repository.getChangeScheduleApi().settleWyndMe(shopId)
    } catch (e: Throwable) {
        // During the grace period a 401 is only handled when it carries the current token; stale requests are ignored.
        if (e is HttpException && e.code() == 401) {
            if (AuthManager.isInGracePeriod()) {
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.log("Exception", mapOf(
                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                        "stackTrack" to stackTrace
                    ))
                } else {
                    // A null anywhere in this chain leaves token null, so it equals the current
                    // token only if currentToken() returns null as well.
                    val token = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (token != AuthManager.currentToken()) {
                        LogUtils.log("Exception", mapOf(
                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        ))
                    } else {
                        // Reached only when the grace period is active, no PIN login is in
                        // progress, and the failed request used the current token.
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                // With no grace period active, any 401 is passed straight to onUnauthorized.
                AuthManager.onUnauthorized()
            }
        }
        // When present, this header value takes precedence over Defaults.xid() in the phase-1 log.
        val xTid = if(e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpMsg = if(e is HttpException) e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // Worked values: a body of 10000 bytes requests 8192, one of 512 requests 512, and a
            // missing response falls back to 0.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // Read at most 8 KiB of the error body; an unknown length (-1) falls back to the limit.
            source.read(buffer, if (contentLength < 0L) 8192L else Math.min(8192L, contentLength))
            buffer.readUtf8()
        } else null
        // The returned code and msg come from this exception, and its type name goes into the log.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<Any?>()
        LogUtils.log("apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if(e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: Defaults.xid()),
            "stackTrace" to stackTrace
        ), report = true)
        // This return leaves the function, so only responses that did not throw reach the code
        // check below.
        return errorResponse
    }
    // Nonzero codes are logged with reason, data and the response xid, but the model is returned
    // to the caller as is.
    if (result.code != 0) {
        LogUtils.log("apiError", mapOf(
            "phase" to 2,
            "code" to result.code,
            "msg" to result.msg,
            "reason" to result.reason,
            "data" to result.data,
            "xid" to (result.xid ?: Defaults.xid()),
            "stackTrace" to stackTrace
        ), report = true)
    }
    return result
}
