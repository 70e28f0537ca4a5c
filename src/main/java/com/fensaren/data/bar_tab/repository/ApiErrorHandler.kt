/*
 * Turns any failure from a bar-tab API call into a BaseModel error result and uploads an error log
 * for it. On an HTTP 401 it first decides whether to log out: with no logged-in session it calls
 * logout, during a PIN login it only logs the 401, and otherwise it logs out only when the failed
 * request's bearer token equals the current token. It then reads the x-tid header and at most 8
 * KiB of the error body, builds the result through ApiException, and logs it all as phase 1.
 */
package com.fensaren.data.bar_tab.repository

import app.log.Defaults
import app.log.LogUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException

fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var httpMsg: String? = null
    var xTid: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            when {
                !AuthManager.isLoggedIn() -> {
                    AuthManager.logout()
                }
                AuthManager.isPinLoginInProgress() -> {
                    LogUtils.ErrorLoggerInstance.log(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                }
                else -> {
                    // 请求携带的token与当前token不一致时视为旧请求，忽略该401
                    val requestAuth = e.response()?.raw()?.request?.header("Authorization")
                    // A missing Authorization header gives null here, so the tokens match only if
                    // the current token is also null.
                    val requestToken = requestAuth?.removePrefix("Bearer ")
                    val currentToken = AuthManager.token()
                    if (requestToken != currentToken) {
                        LogUtils.ErrorLoggerInstance.log(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.logout()
                    }
                }
            }
        }
        xTid = e.response()?.headers()?.get("x-tid")
        httpMsg = e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知时(-1)按上限读取
            val maxRead = if (contentLength < 0L) 8 * 1024L else contentLength
            source.read(buffer, minOf(8 * 1024L, maxRead))
            buffer.readUtf8()
        }
    }
    val apiError = ApiException.from(e)
    val baseModel = apiError.toResponse<T>()
    LogUtils.ErrorLoggerInstance.log(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to httpMsg,
            "type" to apiError.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: Defaults.DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
        upload = true
    )
    return baseModel
}
