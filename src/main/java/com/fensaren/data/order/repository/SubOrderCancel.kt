/*
 * Cancels a sub order by sending its id to orderApi.cancelSubOrder, and returns a BaseModel in
 * both the success and the failure case. It follows the same order of steps as the other request
 * wrappers. It checks connectivity first and then makes the call. Any throwable from either step
 * is turned into a response by ApiException, and its details are logged before returning. A
 * returned result with a nonzero code is logged again before being passed back.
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
 * 取消子订单
 */
suspend fun OrderRepository.subOrderCancel(stackTrace: kotlin.String,subOrderId:kotlin.String): BaseModel<Any?> {
    // The request body carries the id under the single key sub_order_id.
    val data: Map<String, String?> = mapOf("sub_order_id" to subOrderId)
    // The try expression yields the API result; every failure exits through the catch block's
    // return instead.
    val r = try {
        // 检查网络状态
        if (!NetworkUtils.isConnected()) {
            // Logging happens before the throw so that a network failure leaves both a phase 0 and
            // a phase 1 entry.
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

        orderApi.cancelSubOrder(
             data = data
        )
    } catch (e: Throwable) {
        val (xid, httpMsg) = if (e is HttpException) {
            // Only status 401 touches AuthManager; any other HTTP code skips straight to reading
            // the x-tid header and the error body.
            if (e.code() == 401) {

                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        ))
                    } else {
                        val currentRequestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Comparing the stripped bearer token with the stored one keeps a late 401
                        // from an earlier session from logging out the current user.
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
                // A reported length of 0 makes this read request 0 bytes, so httpMsg becomes an
                // empty string.
                source.read(bufData, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                bufData.readUtf8()
            }
            Pair(tid, msg)
        } else {
            Pair(null, null)
        }

        // The response built from the exception is what the caller receives, while the phase 1 log
        // also records the raw HTTP code and the body text.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any?>()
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
    // The code 0 is treated as success; any other value gets a phase 2 entry with reason, data and
    // xid.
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
    // The result is returned as received, whether or not it was logged.
    return r
}
