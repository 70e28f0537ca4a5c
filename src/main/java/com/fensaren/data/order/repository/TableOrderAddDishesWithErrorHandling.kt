/*
 * Sends the table order add-dishes request with caller-supplied params and always yields a
 * BaseModel of OrderCreateResultModel, with the same failure handling as the sub-order mark-normal
 * call. A missing connection is logged as phase 0 and then raised, so it joins thrown failures in
 * the catch branch. That branch applies the 401 session rules, captures the request id and part of
 * the error body, converts through ApiException, logs phase 1 and returns early. A response that
 * comes back normally is logged as phase 2 only when its code is non-zero, and is then returned as
 * is.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun OrderRepository.tableOrderAddDishesWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<OrderCreateResultModel> {
    val baseModel = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                xid = true,
            )
            // This throw makes offline share the catch path, so the caller sees an
            // ApiException-derived response rather than a null or an exception.
            throw HttpException(ApiResponse.error(-1, null))
        }

        // params are forwarded untouched, so any validation or key naming is the caller's job.
        getOrderApi().tableOrderAddDishes(params)
    } catch (e: Throwable) {
        val isHttpException = (e is HttpException)
        var reqId: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Only status 401 touches AuthManager. It clears the session when none is held, or
            // when the failed request carried the current token; while PIN login runs, or for an
            // older token, it only logs.
            if (e.code() == 401) {
                if (AuthManager.hasSession()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf("msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace),
                        )
                    } else {
                        // Only a 401 for a request sent with the current token clears the session
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = AuthManager.token
                        // The Bearer prefix is stripped first, so a header of "Bearer abc" matches
                        // a stored token "abc" and clears the session.
                        if (requestToken != currentToken) {
                            LogUtils.logEvent(
                                "Exception",
                                mapOf("msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace),
                            )
                        } else {
                            AuthManager.clearSession()
                        }
                    }
                } else {
                    AuthManager.clearSession()
                }
            }
            reqId = e.response()?.headers()?.get("x-tid")
            // httpMsg stays null when there is no error body. A body of unknown length, reported
            // as -1, still reads no more than 8192 bytes.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // Read at most 8 KiB of the body; an unknown length (-1) reads up to the same limit
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }

        val httpException = ApiException.fromThrowable(e)
        // The response is typed to OrderCreateResultModel, so the failure comes back in the shape
        // that success callers already expect.
        val baseResponse = httpException.toResponse<OrderCreateResultModel>()

        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to baseResponse.code,
                "msg" to baseResponse.msg,
                "httpMsg" to httpMsg,
                "type" to httpException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (reqId ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            xid = true,
        )
        return baseResponse
    }
    // A non-zero code here is a server-side rejection that did not throw. Its xid falls back to a
    // generated one when the model has none.
    if (baseModel.code != 0) {
        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "reason" to baseModel.reason,
                "data" to baseModel.data,
                "xid" to (baseModel.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            xid = true,
        )
    }
    return baseModel
}
