/*
 * Runs the third-party terminal upsert through a guard: a connectivity check, the request through
 * sourceApi, and conversion of any Throwable into a BaseModel<Any?> error rather than rethrowing
 * it. HTTP failures first go through AuthManager's 401 handling, then add the x-tid header and up
 * to 8192 bytes of error body to the log. Logs carry a phase number of 0, 1 or 2 for disconnect,
 * thrown exception and non-zero response code, each with the given stackTrace.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * 插入三方支付终端信息
 */
suspend fun ShopRepository.apiErrorHandlerUpsertThirdPartyTerminal(
    stackTrace: String,
    terminalModel: ThirdPartyTerminalItemModel
): BaseModel<Any?> {
    val response = try {
        // 1. 检查网络连接
        if (!NetworkUtils.isConnected()) {
            LogUtils.w(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // The offline case becomes an HttpException so the catch block handles it like a
            // failed call, logging phase 1 after the phase 0 entry.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // 2. 执行网络请求
        sourceApi.upsertThirdPartyTerminal(terminalModel)
    } catch (throwable: Throwable) {
        // 3. 统一异常处理
        val (responseXid, httpMsg) = if (throwable is HttpException) {
            // Only status 401 touches AuthManager. Other HTTP codes go straight to extracting the
            // trace id and body.
            if (throwable.code() == 401) {
                if (AuthManager.isPinLogin()) {
                    if (AuthManager.isPinLoginSuccess()) {
                        LogUtils.w(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // Compares the token the failed request carried with AuthManager's current
                        // token. This tells a stale request apart from one made with the live
                        // token.
                        val token = throwable.response()?.raw()?.request?.header("Authorization")
                        //旧请求到来的401
                        if ((token?.removePrefix("Bearer ")) != AuthManager.getToken()) {
                            LogUtils.w(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            //当期token收到401
                            AuthManager.unauthorized401 ()
                        }
                    }
                } else {
                    AuthManager.unauthorized401()
                }
            }
            // The trace id is read from the response headers. When it is absent, the phase 1 log
            // falls back to Defaults.DefaultXid.
            val xid = throwable.response()?.headers()?.get("x-tid")
            val content = throwable.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // For example, a body with contentLength 20000 is read up to 8192 bytes, and an
                // unknown length of -1 also gives 8192. The use block closes the source
                // afterwards.
                val size = throwable.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L
                it.read(buffer, minOf(8192L, size))
                buffer.readUtf8()
            }
            Pair(xid, content)
        } else Pair(null, null)

        val exception = ApiException.from(throwable)
        // httpMsg goes only to the log and is not passed to the error model.
        val error = exception.toResponse<Any?>()
        LogUtils.w(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to (if (throwable is HttpException) throwable.code() else ""),
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseXid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // Returning from inside catch ends the function, so the code check below runs only for
        // requests that completed.
        return error
    }
    // A non-zero code means the server replied but reported a failure. It is logged as phase 2,
    // and the response is still returned as is.
    if (response.code != 0) {
        LogUtils.w(
            "apiError",
            mapOf(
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
    return response
}
