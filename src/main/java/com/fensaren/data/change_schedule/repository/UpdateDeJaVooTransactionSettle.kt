/*
 * Calls the change-schedule API's DeJaVoo settle endpoint and returns a BaseModel whether the call
 * succeeds, is rejected by the server or fails, rather than rethrowing the failure, except for
 * coroutine cancellation. A connectivity check runs first. A response with a non-zero code is
 * logged and then returned unchanged. Every other failure, including the offline case, goes
 * through one catch block, which may log the user out on a 401, reads the x-tid header and part of
 * the error body, converts the throwable through ApiException and uploads a log entry.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is only copied into log entries, and params is passed unchanged to the API call.
 */
suspend fun ChangeScheduleRepository.updateDeJaVooTransactionSettle(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<SettlementListModel> {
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
            // Throwing rather than returning sends the offline case through the catch below, so it
            // is logged twice: as phase 0 here and as phase 1 there, and the caller gets the
            // converted error response.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val response = changeScheduleApi.updateDeJaVooTransactionSettle(
            params
        )
        // A non-zero code is logged as phase 2, but the response is still returned, so callers
        // must check code themselves.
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
        // Cancellation is rethrown so the coroutine really stops; without this check it would be
        // turned into an error response like any other failure.
        if (e is CancellationException) throw e
        var tid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 logs out only when it answers a request sent with the current token
            if (e.code() == 401) {
                val authManager = AuthManager.instance
                if (authManager.isLoggingIn) {
                    // While a PIN login is in progress, every 401 is only logged, with no token
                    // comparison.
                    if (authManager.isPinLogin) {
                        LogUtils.ErrorLoggerInstance.error(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A missing header yields null, which matches only if authToken() is also
                        // null.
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
            // x-tid becomes the log's xid, and the default xid is used when the header is absent
            // or the failure is not an HTTP error.
            tid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KB of the error body
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()

                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0

                // A negative length means the length is unknown, so up to 8192 bytes are
                // requested; otherwise the smaller of the two is used, so 20000 gives 8192 and 300
                // gives 300. A single read may return fewer bytes.
                source.read(buffer, if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength))

                buffer.readUtf8()
            }
        }
        // The response built by toResponse is what the caller receives, so a caught failure
        // reaches the caller as a value carrying an error code.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<SettlementListModel>()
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
