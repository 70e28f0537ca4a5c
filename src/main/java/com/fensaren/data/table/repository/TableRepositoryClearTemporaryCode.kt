/*
 * Calls the clear-temporary-code endpoint through api and turns every outcome into a BaseModel,
 * reporting failures in numbered phases. When offline it logs phase 0 and throws an HttpException
 * into its own catch block. The catch block handles 401 session state, reads part of the error
 * body and the trace id, and returns a model built by ApiException. A result that comes back
 * normally is reported as phase 2 when its code is non-zero.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import retrofit2.Response
import app.log.LogUtils
import logging.XidProvider
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min

suspend fun TableRepository.clearTemporaryCodeErrorHandler(stackTrace: String, params: Map<String, Any?>): BaseModel<Any> {
    // The catch block ends with its own return, so the trailing apply only sees a model produced
    // by api.clearTemporaryCode; caught errors are logged as phase 1 and never as phase 2.
    return try {
        // 无网络时记录日志并按 HTTP 异常处理
        if (!NetworkUtils.isConnected()) {
            LogUtils.logError(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                report = true
            )
            // Thrown inside the try, so an offline call is logged twice: phase 0 here and phase 1
            // in the catch.
            throw HttpException(ApiResponse.error(-1, null))
        }
        api.clearTemporaryCode(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of being turned into an error
        // model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        // 登录状态在期限内的401的坑
        val response: Response<*>? = if (e is HttpException) e.response() else null
        // Only an HttpException reaches the 401 handling; any other Throwable leaves enterXid
        // null, so the phase 1 log falls back to XidProvider.xid().
        val enterXid: String? = if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    when {
                        AuthManager.isPinLogin() -> {
                            LogUtils.logError(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }
                        // 截取发送的token
                        else -> response?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ").let {
                            // Logout happens only when the token sent with the failed request
                            // equals the current token; a different token marks the request as
                            // stale, so it is only logged.
                            if (it != AuthManager.token()) {
                                LogUtils.logError(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else
                                AuthManager.logout()
                        }
                    }
                } else
                    AuthManager.logout()
            }
            // The x-tid response header, when present, becomes the xid in the phase 1 log.
            e.response()?.headers()?.get("x-tid")
        } else null
        val errMsg = response?.errorBody()?.source()?.use { source ->
            Buffer().apply {
                // Worked example: length 20000 reads 8192 bytes, length 300 reads 300, and unknown
                // (-1) reads 8192. A missing body gives 0 and reads nothing. One read may return
                // fewer bytes than requested, and use closes the source afterwards.
                val bufferSize = response?.errorBody()?.contentLength() ?: 0L
                // 长度未知(-1)时同样读取 8K
                source.read(this, if (bufferSize < 0) 8 * 1024L else min(8 * 1024L, bufferSize))  // 读取 8K 数据
            }.readUtf8()
        }
        val errEntity = ApiException.from(e)
        return errEntity.toResponse<Any>().also { model ->
            val map = mapOf(
                "phase" to 1, // 接口请求时异常，被catch住
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to errMsg,
                "type" to errEntity.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (enterXid ?: XidProvider.xid()),
                "stackTrace" to stackTrace
            )
            LogUtils.logError("apiError", map, report = true)
        }
    }.apply {
        // A code of 0 counts as success; any other code in a normally returned model is reported.
        if (this.code != 0) {
            LogUtils.logError(
                "apiError",
                mapOf(
                    "phase" to 2, // 接口按照正常方式请求成功，返回的结果非成功
                    "code" to this.code,
                    "msg" to this.msg,
                    "reason" to this.reason,
                    "data" to this.data,
                    "xid" to (this.xid ?: XidProvider.xid()),
                    "stackTrace" to stackTrace
                ),
                report = true
            )
        }
    }
}
