/*
 * Queries whether the device has an uncaptured bar-tab transaction for a shop and hands the caller
 * a BaseModel instead of a thrown error, except for coroutine cancellation, which is rethrown. Any
 * throwable, including the one raised when NetworkUtils reports no connection, is turned into the
 * returned model by ApiException. Before that happens, a 401 may clear login state, and the x-tid
 * header and error body are gathered for an "apiError" log entry. A reply that reaches the end is
 * returned as received, with a log entry when its code is not 0. stackTrace only labels log
 * entries.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.bar_tab.model.CheckDeviceHasUnCaptureBarTabTransaction
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

@Suppress("SpellCheckingInspection")
// CHECK Device Has UnCapture Bar Tab Transaction With Error Handler
internal suspend fun BarTabRepository.checkDeviceHasUnCaptureBarTabTransactionWithErrorHandler(
    shopId: String,
    currentDeviceId: String,
    stackTrace: String,
): BaseModel<CheckDeviceHasUnCaptureBarTabTransaction?> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), userTrigger = true
            )
            // Throwing here routes the offline case through the same catch path as a real HTTP
            // failure, so it also yields a phase 1 log and an error model.
            throw HttpException(http.ApiResponse.error(-1, null))
        }

        barTabApi.checkDeviceHasUnCaptureBarTabTransaction(shopId, currentDeviceId)

    } catch (e: Throwable) {
        // Rethrown before any logging, so a cancelled call produces no apiError entry.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // When logged in, two 401s leave auth intact: one that arrives while a PIN login
                // is running, and one from a request whose bearer token is no longer current.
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
                        // Strips the "Bearer " prefix so the value compares directly with
                        // AuthManager.currentToken().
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
            // Only HTTP failures supply xid and httpMsg; for other throwables both stay null.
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
        // The model's data type matches the success type, so callers handle both paths through one
        // BaseModel.
        val exceptionResponse = exception.toResponse<CheckDeviceHasUnCaptureBarTabTransaction?>()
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
    // The reply is returned even when its code is non-zero.
    return response
}
