/*
 * Wraps the clock-in and clock-out calls on changeScheduleApi so that thrown failures come back as
 * a BaseModel<AttendanceResultModel> instead of propagating. Control runs as a connectivity check,
 * then punchIn or punchOut chosen by isClockIn, then a business-code check, with one catch block
 * for everything thrown along the way. Each failure is uploaded under the apiError tag with a
 * phase number (0 disconnected, 1 thrown, 2 nonzero code) and the caller's stackTrace string. A
 * 401 may also reset the shared AuthManager, depending on its grace-period, PIN-login and
 * current-token state.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Throws only CancellationException. Any other failure is logged and turned into a BaseModel by ApiException, so callers must
 * check code rather than catch.
 */
internal suspend fun ChangeScheduleRepository.attendancePunchInOrOutHandled(stackTrace: String, isClockIn: Boolean,params: Map<String, Any?>): BaseModel<AttendanceResultModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            val error = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace)
            LogUtils.log("apiError", error, upload = true)
            // Throwing here sends the disconnected case through the catch below as well, so it is
            // logged a second time as phase 1 and converted like any HTTP failure.
            throw HttpException(http.ApiResponse.error(-1, null))
        }
        val res = if (isClockIn) {
            changeScheduleApi.punchIn(params)
        } else {
            changeScheduleApi.punchOut(params)
        }
        
        if (res.code != 0) {
            // 业务码非 0 记录失败
            val errorContext = mapOf(
                "phase" to 2, // Business Error
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: Defaults.DefaultXid.value()),
                "stackTrace" to stackTrace
            )
            LogUtils.log("apiError", errorContext, upload = true)
        }
        // A nonzero code is only logged; the response is still returned unchanged for the caller
        // to inspect.
        res
    } catch (t: Throwable) {
        // Cancellation is rethrown before anything else so that a cancelled coroutine is neither
        // logged nor turned into an error response.
        if (t is CancellationException) throw t
        // 判断是否为非法鉴权
        var httpMsg: String? = null
        var tid: String? = null
        if (t is HttpException) {

            if (t.code() == 401) {
                val authManager = AuthManager
                if (authManager.isInGracePeriod()) {
                    if (authManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    }else{
                        // Example: a header "Bearer abc" yields abc, which is then compared with
                        // authManager.currentToken(); a request without the header gives null
                        // here.
                        val authHeader = t.response()?.raw()?.request?.header("Authorization")
                        val currentAuthToken = authHeader?.removePrefix("Bearer ")

                        // 只有当前请求携带的 Token 和 Manager 里的最新 Token 一致时，才执行重置
                        // 如果发现 currentAuthToken != AuthManager.currentToken()，说明这个请求是过去式的，直接忽略
                        if (currentAuthToken != authManager.currentToken()) {
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // 执行重置
                            authManager.reset()
                        }
                    }
                }else{
                    // 强制执行重置
                    authManager.reset()
                }
            }
            // The x-tid header, when present, replaces the default xid in the phase-1 log.
            tid = t.response()?.headers()?.get("x-tid")
            httpMsg = t.response()?.errorBody()?.source()?.use { source ->
                val prefix = okio.Buffer()
                // contentLength() is -1 when the length is unknown
                val peekLen = minOf(8192, t.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L)
                source.read(prefix, peekLen)
                prefix.readUtf8()
            }
        }
        val ex = ApiException.from(t)
        val res = ex.toResponse<AttendanceResultModel>()
        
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
            "stackTrace" to stackTrace
        )
        LogUtils.log("apiError", context, upload = true)
        res
    }
}
