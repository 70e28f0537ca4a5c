/*
 * Calls the change-schedule API's enter-tips endpoint and returns a BaseModel<Any> whether the
 * call succeeds, the server rejects it or it fails. First comes a connectivity check, then the
 * call, with a phase-2 log when the code is non-zero. A single catch applies the 401 logout rules,
 * reads x-tid and up to 8 KB of the error body, converts the throwable through ApiException and
 * uploads a phase-1 log.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun ChangeScheduleRepository.updateEnterTips(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<Any> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.ErrorLoggerInstance.error(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // This exception is caught below, so being offline produces a phase 0 log here, a
            // phase 1 log there and a converted error response.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val response = changeScheduleApi.updateEnterTips(
            params
        )
        // Server rejections are only logged; the response is returned as is.
        if (response.code != 0) {
            LogUtils.ErrorLoggerInstance.error(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
        response
    } catch (e: Throwable) {
        // This catch takes every Throwable, coroutine cancellation included, and turns it into an
        // error response.
        var tid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 logs out only when it answers a request sent with the current token
            if (e.code() == 401) {
                val authManager = AuthManager.instance
                if (authManager.isLoggingIn) {
                    // During a PIN login a 401 is ignored and only logged.
                    if (authManager.isPinLogin) {
                        LogUtils.ErrorLoggerInstance.error(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The header value without its Bearer prefix is compared with the current
                        // token, and a missing header gives null.
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken == authManager.authToken()) {
                            authManager.logout()
                        } else {
                            LogUtils.ErrorLoggerInstance.error(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }
                    }
                } else {
                    authManager.logout()
                }
            }
            // A missing header leaves tid null, so the default xid is logged instead.
            tid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KB of the error body
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()

                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0

                // An unknown (negative) length requests 8192 bytes; otherwise min(8192, length) is
                // used, so 500 gives 500.
                source.read(buffer, if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength))

                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        // Its code and msg are both logged and returned to the caller.
        val errorResponse = apiException.toResponse<Any>()
        LogUtils.ErrorLoggerInstance.error(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        errorResponse
    }
}
