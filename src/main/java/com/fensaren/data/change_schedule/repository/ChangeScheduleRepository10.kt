/*
 * Sends the hourly GTO sales export request through changeScheduleApi and converts thrown failures
 * into a BaseModel<Any?> instead of letting them propagate, with cancellation as the exception.
 * The flow matches the punch-in/out handler: a connectivity check, the call, a business-code
 * check, and one catch block that maps the throwable via ApiException.from and toResponse. Each
 * failure is uploaded under apiError with a phase (0 disconnected, 1 thrown, 2 nonzero code) plus
 * the caller-supplied stackTrace. On HTTP 401, AuthManager is reset outside its grace period;
 * inside it, the reset happens only when no PIN login is running and the request's bearer token is
 * still the current one.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.AuthManager
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Callers must check the returned code: a nonzero business code is returned as-is after logging,
 * and thrown failures come back as the response built by ApiException.
 */
internal suspend fun ChangeScheduleRepository.hourlyGtoSalesExportHandled(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<Any?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            val error = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace)
            LogUtils.log("apiError", error, upload = true)
            // The thrown exception is caught below, so a disconnect is logged twice, once as phase
            // 0 and again as phase 1.
            throw retrofit2.HttpException(http.ApiResponse.error(-1, null))
        }

        val res = changeScheduleApi.hourlyGtoSalesExport(params)
        if (res.code != 0) {
            val errorContext = mapOf(
                "phase" to 2, // Business Error
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: Defaults.DefaultXid.value()),
                "stackTrace" to stackTrace,
            )
            LogUtils.log("apiError", errorContext, upload = true)
        }
        res
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        var httpMsg: String? = null
        var tid: String? = null
        if (t is HttpException) {
            if (t.code() == 401) {
                val authManager = AuthManager
                // Inside the grace period, a 401 is ignored while a PIN login runs or when it came
                // from a request carrying an older token.
                if (authManager.isInGracePeriod()) {
                    if (authManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        val authHeader = t.response()?.raw()?.request?.header("Authorization")
                        val currentAuthToken = authHeader?.removePrefix("Bearer ")
                        if (currentAuthToken != authManager.currentToken()) {
                            LogUtils.log(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                            )
                        } else {
                            authManager.reset()
                        }
                    }
                } else {
                    authManager.reset()
                }
            }
            tid = t.response()?.headers()?.get("x-tid")
            httpMsg = t.response()?.errorBody()?.source()?.use { source ->
                val prefix = okio.Buffer()
                // contentLength() is -1 when the length is unknown
                val peekLen = minOf(8192, t.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L)
                source.read(prefix, peekLen)
                prefix.readUtf8()
            }
        }
        val ex = com.fensaren.project_common.net.ApiException.from(t)
        val res = ex.toResponse<Any?>()
        val context = mapOf(
            "phase" to 1, // Network/Exception
            "exception" to t.javaClass.simpleName,
            "e.code" to if (t is HttpException) t.code() else "",
            "code" to res.code,
            "msg" to res.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: Defaults.DefaultXid.value()),
            "stackTrace" to stackTrace,
        )
        LogUtils.log("apiError", context, upload = true)
        res
    }
}
