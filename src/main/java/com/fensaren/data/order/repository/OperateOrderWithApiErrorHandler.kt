/*
 * Sends an order operation request through the repository's API and returns any failure as a
 * BaseModel instead of letting the call's exception escape. isStoreOrder picks the store-order or
 * regular endpoint. Every Throwable caught from the call, including the one raised here when the
 * device is offline, becomes a model through ApiException.from and toResponse. Before that, a 401
 * may trigger AuthManager.handleUnauthorized. Logs are staged by "phase": 0 for no connection, 1
 * for a caught exception and 2 for a returned code other than 0, each tagged with the caller's
 * stackTrace.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun operateOrderWithApiErrorHandler(
    stackTrace: String,
    isStoreOrder: Boolean,
    repository: OrderRepository,
    params: Map<String, Any>,
): BaseModel<OrderOperationModel> {
    val model = try {
        // Throwing inside the try sends the offline case through the same catch conversion and
        // phase 1 logging as a real HTTP failure, after the phase 0 entry.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                doLog = true
            )
            throw HttpException(
                ApiResponse.error<Any>(
                    -1,
                    null
                )
            )
        }
        if (isStoreOrder) {
            repository.orderApi.operateStoreOrder(params)
        } else {
            repository.orderApi.operateOrder(params)
        }
    } catch (e: Throwable) {

        // Both stay null unless e is an HttpException, in which case the phase 1 log falls back to
        // the default xid.
        var xidHeader: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 answering a request sent with an outdated token is ignored
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else { // 从请求header上取出token
                        // A missing Authorization header yields null, which differs from any
                        // non-null current token, so such a 401 is ignored.
                        val tokenInRequest = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (tokenInRequest != AuthManager.currentToken()) {
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        } else {
                            // The request carried the current token, so the 401 is acted on even
                            // during the grace period.
                            AuthManager.handleUnauthorized()
                        }
                    }
                } else {
                    AuthManager.handleUnauthorized()
                }
            }
            xidHeader = e.response()?.headers()?.get("x-tid")
            val source = e.response()?.errorBody()?.source()
            if (source != null) {
                source.use {
                    val buffer = Buffer()
                    // Falls back to 0 when the response or body is absent, which makes maxLength 0
                    // so nothing is read.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when the length is unknown
                    val maxLength = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    // For example, a 500-byte body reads up to 500 bytes, a 20000-byte body is
                    // capped at 8192, and an unknown length of -1 also reads up to 8192.
                    source.read(buffer, maxLength)
                    val bufferString = buffer.readUtf8()
                    httpMsg = bufferString
                }
            }
        }
        val exception = ApiException.from(e)
        val model = exception.toResponse<OrderOperationModel>()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.let { it.javaClass.simpleName } ?: "null"),
                "xid" to (xidHeader ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            doLog = true
        )
        // Returning from the catch skips the check below, so a caught exception is logged at phase
        // 1 only.
        return model
    }
    // A model that arrived normally but carries a non-zero code is only logged, with its reason,
    // data and xid, and is then returned unchanged.
    if (model.code != 0) {
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            doLog = true
        )
    }
    return model
}
