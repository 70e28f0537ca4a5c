/*
 * Runs the bar-tab existence request and logs to "apiError" in numbered phases. Phase 0 is logged
 * when the device reports no network, phase 1 for any caught throwable, and phase 2 for a reply
 * whose code is not 0. On the failure path, a 401 can clear login state through AuthManager, and
 * the x-tid header and the start of the error body are captured for the log. A reply that arrives
 * is returned unchanged whatever its code, so callers must check code themselves.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * Calls barTabApi.checkBarTabExist and does not rethrow a failure from it. Any Throwable other than a
 * CancellationException, which is rethrown, becomes a BaseModel through ApiException, and stackTrace
 * is used only as a log field.
 */
@Suppress("SpellCheckingInspection")
// CHECK Bar Tab Exist With Error Handler
internal suspend fun BarTabRepository.checkBarTabExistWithErrorHandler(
    shopId: String,
    customerName: String,
    stackTrace: String,
): BaseModel<Any?> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), userTrigger = true
            )
            // No request is sent while offline. The HttpException is thrown so that the catch
            // block below handles it like any other failure.
            throw HttpException(http.ApiResponse.error(-1, null))
        }

        barTabApi.checkBarTabExist(shopId, customerName)

    } catch (e: Throwable) {
        // Cancellation must keep propagating to the coroutine; turning it into an error model
        // would let a cancelled caller carry on.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // When nobody is logged in, a 401 clears auth outright. When logged in, it is
                // ignored during a PIN login, and otherwise clears auth only if the failed request
                // carried the current token.
                if (AuthManager.isLoggedIn()) {
                    // PIN 登录进行中收到的 401 不清理登录态
                    if ( AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                    // 只有请求携带的是当前 Token 时才清理登录态
                    else {
                        // Uses the token from the request that actually got the 401. A request
                        // without the header yields null, which never equals a non-null current
                        // token, so that 401 is ignored.
                        val requestBearerToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestBearerToken != AuthManager.currentToken()) {
                            LogUtils.log(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else{
                            AuthManager.clearAuth()
                        }
                    }
                } else{
                    AuthManager.clearAuth()
                }
            }
            // Correlation id for the phase 1 log; if the header is absent, a generated id is
            // logged instead.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength 为 -1 表示长度未知
                it.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        // Phase 1：Catch
        //封装给外部
        val exception = ApiException.fromThrowable(e)
        // This model is both logged and returned, so its code and msg are what the caller sees for
        // the failure.
        val exceptionResponse = exception.toResponse<Any?>()
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to exceptionResponse.code,
                "msg" to exceptionResponse.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: Defaults.generateXid()),
                "stackTrace" to stackTrace
            ), userTrigger = true
        )
        return exceptionResponse
    }
    // Phase 2：Response
    if (response.code != 0) {   // 成功 code=0
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: Defaults.generateXid()),
                "stackTrace" to stackTrace
            ), userTrigger = true
        )
    }
    // Phase 2 only logs, so a reply with a non-zero code is still returned here as-is.
    return response
}
