/*
 * Calls the start-change-schedule endpoint and returns a BaseModel of StartShiftResultModel for
 * failures too, rather than throwing. It checks connectivity, calls the API, and logs a non-zero
 * code while passing the response back as is. On any throwable except cancellation, a catch block
 * applies the 401 logout rules, reads the x-tid header and at most 8 KB of the error body, then
 * maps the throwable through ApiException. Every log entry is tagged with the caller's stackTrace
 * and a phase: 0 offline, 1 thrown, 2 non-zero code.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.startChangeScheduleWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<StartShiftResultModel> {
    return try {
        val isConnected = NetworkUtils.isConnected()
        if (!isConnected) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                filterWxWarn = true
            )
            // Offline is signalled by throwing so the catch block produces the error result
            // through the same path as a failed request.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val response = changeScheduleApi.startChangeSchedule(params)
        // A non-zero code is not converted; the caller gets the raw response and must check code
        // itself.
        if (response.code != 0) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.generate()),
                    "stackTrace" to stackTrace
                ),
                filterWxWarn = true
            )
        }
        response
    } catch (completeThrowable: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of receiving an error model.
        if (completeThrowable is CancellationException) throw completeThrowable
        var accessLogId = null as String?
        var accessLog = null as String?
        if (completeThrowable is HttpException) {
            // A 401 while logged in is ignored during PIN login or when it carried an older token;
            // otherwise it logs out.
            if (completeThrowable.code() == 401 && AuthManager.isLoggedIn()) {
                if (AuthManager.isPinLogin()) {
                    // PIN登录进行中收到旧请求401，忽略该异常
                    LogUtils.log(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    val authHeader =
                        completeThrowable.response()?.raw()?.request?.header("Authorization")
                    val requestToken = authHeader?.removePrefix("Bearer ")
                    // If the Authorization header held "Bearer old1" and getToken now returns
                    // "new2", the tokens differ and the 401 is ignored.
                    if (requestToken != AuthManager.getToken()) {
                        // 该请求携带的 Token 与当前已保存的 Token 不一致，说明是"宽限期内旧请求"，忽略 401
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.logout()
                    }
                }
            } else if (completeThrowable.code() == 401) {
                AuthManager.logout()
            }
            // The x-tid header becomes the logged xid; without it a generated value is logged.
            accessLogId = completeThrowable.response()?.headers()?.get("x-tid")
            val responseBody = completeThrowable.response()?.errorBody()
            val wxid = responseBody?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = responseBody?.contentLength() ?: 0L
                // Example: an unknown length of -1 gives a cap of 8192, while a 50-byte body reads
                // 50.
                val maxRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)  // 最多读取 8KB
                source.read(buffer, maxRead)
                buffer.readUtf8()
            }
            accessLog = wxid
        }
        // Every throwable reaching here, HTTP or not, is mapped to the typed error result that the
        // function returns.
        val apiException = ApiException.from(completeThrowable)
        val result = apiException.toResponse<StartShiftResultModel>()
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to completeThrowable::class.java.simpleName,
                "e.code" to if (completeThrowable is HttpException) completeThrowable.code() else "",
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to accessLog,
                "type" to apiException.type.name,
                "cause" to (completeThrowable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (accessLogId ?: Defaults.generate()),
                "stackTrace" to stackTrace
            ),
            filterWxWarn = true
        )
        result
    }
}
