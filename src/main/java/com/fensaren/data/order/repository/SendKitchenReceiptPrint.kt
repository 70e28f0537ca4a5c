/*
 * Sends a kitchen receipt print request through orderApi and always hands back a BaseModel,
 * turning any failure caught around the call into a response instead of passing the exception on.
 * Control flows through a network check, the API call, and a catch block that handles 401 token
 * state, reads the error body and logs phase 1. A successful call whose result code is not 0 is
 * logged as phase 2. The stackTrace argument is only passed into the logs.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * 打印厨房小票
 */
suspend fun OrderRepository.sendKitchenReceiptPrint(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<Any?> {
    // r is only ever assigned from a call that returned normally, because the catch block returns
    // before reaching the code below.
    val r = try {
        // 检查网络状态
        if (!NetworkUtils.isConnected()) {
            // Phase 0 is logged here, and the HttpException thrown below lands in this function's
            // own catch block, so a disconnected network also goes through the phase 1 path.
            LogUtils.log(
                type = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                to409Only = true
            )
            // 网络断开的错误
            throw HttpException(ApiResponse.error<Any?>(-1, null))
        }
        orderApi.printKitchenReceipt(
            params = params
        )
    } catch (e: Throwable) {
        val (xid, httpMsg) = if (e is HttpException) {
            // The token is cleared on a 401 only when no one is logged in, or when no PIN login is
            // running and the rejected request carried the current token; a 401 from an older
            // token is logged and ignored.
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        ))
                    } else {
                        // A missing Authorization header gives null here, which does not match a
                        // non-null current token, so that request counts as stale.
                        val currentRequestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (currentRequestToken != AuthManager.getToken()) {
                            LogUtils.log("Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            ))
                        } else {
                            AuthManager.clearToken()
                        }
                    }
                } else {
                    // 用户未登录，直接清除 Token
                    AuthManager.clearToken()
                }
            }
            val tid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            val msg = e.response()?.errorBody()?.source()?.use { source ->
                val bufData = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // The read is capped at 8192 bytes: a length of 300 reads up to 300, an unknown
                // length (-1) reads up to 8192, and 20000 also reads up to 8192.
                source.read(bufData, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                bufData.readUtf8()
            }
            Pair(tid, msg)
        } else {
            Pair(null, null)
        }
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any?>()
        // xid comes from the x-tid response header and falls back to a generated id when that
        // header is absent or the error was not an HttpException.
        LogUtils.log(
            type = "apiError",
            data = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            to409Only = true
        )
        return response
    }
    // A server-side failure reported in r.code is logged as phase 2, but r is still returned
    // unchanged to the caller.
    if (r.code != 0) {
        LogUtils.log(
            type = "apiError",
            data = mapOf(
                "phase" to 2,
                "code" to r.code,
                "msg" to r.msg,
                "reason" to r.reason,
                "data" to r.data,
                "xid" to (r.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            to409Only = true
        )
    }
    return r
}
