/*
 * Calls the PIN permission check and always hands the caller a BaseModel, turning transport
 * failures into error models instead of exceptions. When the device is offline, it logs phase 0
 * and throws a synthetic HttpException, so the offline case also runs through the catch block.
 * That block handles 401 token clearing through AuthManager, reads up to 8192 bytes of the error
 * body and logs phase 1. A reply that arrives with a non-zero code is logged as phase 2 but
 * returned unchanged.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never lets a failure escape. Any Throwable from the call other than cancellation comes back as a BaseModel built by
 * ApiException, and every failure is logged with upload = true.
 */
internal suspend fun CheckoutRepository.checkPinPermissionErrorHandler(stackTrace: String,params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any> {
    val response = try {
        if (NetworkUtils.isConnected().not()) {
            LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
            // The thrown exception is caught just below, so a disconnected call produces both a
            // phase 0 and a phase 1 log.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        checkoutApi.checkPinPermission(params)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working instead of reporting it as an API error.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpErrMsg: String? = null
        if (e is HttpException) {
            // A 401 clears the token unless it answers an older request during PIN login or the grace period
            if (e.code() == 401) {
                if (AuthManager.isLoginFlowActive()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // The token the failed request carried is compared with the current one. A
                        // request without the header yields null, which differs from any non-null
                        // current token, so that 401 is ignored too.
                        val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (reqToken != AuthManager.accessToken()) {
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            AuthManager.clearToken()
                        }
                    }
                } else {
                    AuthManager.clearToken()
                }
            }
            // When the x-tid header is missing, the log falls back to
            // Defaults.DefaultXid.create().
            xid = e.response()?.headers()?.get("x-tid")
            e.response()?.errorBody()?.source()?.use { bufferedSource ->
                val buffer = Buffer()
                // Reads only one chunk. For example, a length of 20000 reads 8192 bytes, a length
                // of 300 reads up to 300, and a length of 0 leaves httpErrMsg empty.
                val limit = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                bufferedSource.read(buffer, if (limit < 0) 8192L else minOf(8192L, limit))
                httpErrMsg = buffer.readUtf8()
            }
        }
        // The same errorResponse is both logged and returned, so the logged code and msg match
        // what the caller receives.
        val exception = ApiException.fromThrowable(e)
        val errorResponse = exception.toResponse<Any>()
        LogUtils.log("apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpErrMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.create()),
                "stackTrace" to stackTrace
            ), upload = true)
        return errorResponse
    }
    // A reply that arrived but carries a non-zero code is a business error. It is logged, not
    // converted, so callers must still check code.
    if (response.code != 0) {
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: Defaults.DefaultXid.create()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
    return response
}
