/*
 * Calls the tag-creation endpoint and turns each outcome into a BaseModel instead of letting
 * exceptions escape to the caller. When offline it logs a phase-0 event and throws an
 * HttpException, which its own catch routes into handleApiError. A reply with a nonzero code is
 * logged as phase 2 but still returned. Any thrown error goes to handleApiError, which decides
 * whether a 401 should call AuthManager.onUnauthorized, collects the x-tid header and a bounded
 * slice of the error body, logs phase 1 and converts the throwable through ApiException.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import tracking.EventTracker
import app.log.LogUtils
import app.log.Defaults

/**
 * stackTrace is used only as a log field, while params goes unchanged to repository.api.createTag.
 */
suspend fun createTagApiErrorHandler(stackTrace: String, params: Map<String, Any>, repository: CRMRepository): BaseModel<Any> {
    return try {
        if (NetworkUtils.isConnected()) {
            val response = repository.api.createTag(params)
            if (response.code != 0) LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.get()), "stackTrace" to stackTrace),
                force = true
            )
            // A nonzero code does not raise an exception here, so the caller gets the reply as is
            // and must check code itself.
            response
        } else {
            EventTracker.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), showUser = true)
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
    } catch (e: Throwable) {
        handleApiError(e, stackTrace)
    }
}

private fun handleApiError(e: Throwable, stackTrace: String): BaseModel<Any> {
    val (tid, httpMsg) = if (e is HttpException) {
        // Inside the grace period, a 401 calls onUnauthorized only when no PIN login is running
        // and the request carried the current token; outside the grace period every 401 calls it.
        if (e.code() == 401) {
            if (AuthManager.isInGracePeriod()) {
                if (AuthManager.isPinLoginInProgress()) {
                    EventTracker.log(
                        "Exception",
                        mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // A 401 for a request sent with an outdated token is ignored
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (requestToken != AuthManager.currentToken()) {
                        EventTracker.log(
                            "Exception",
                            mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                AuthManager.onUnauthorized()
            }
        }
        // tid is null when the header is absent, and the log then falls back to
        // Defaults.DefaultXid.
        val tid = e.response()?.headers()?.get("x-tid")
        val httpMsg = e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown; read at most 8 KiB of the error body
            source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
            buffer.readUtf8()
        }
        Pair(tid, httpMsg)
    } else {
        Pair<String?, String?>(null, null)
    }
    // Non-HTTP throwables leave tid and httpMsg null but are still converted, so the failure
    // reaches the caller as a model rather than an exception.
    val apiException = ApiException.from(e)
    val model: BaseModel<Any> = apiException.toResponse()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: Defaults.DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return model
}
