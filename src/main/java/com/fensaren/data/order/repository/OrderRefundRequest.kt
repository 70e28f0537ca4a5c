/*
 * Sends a refund for an order and returns a BaseModel in place of thrown errors, except that
 * cancellation is rethrown. It uses the bill endpoint when a bill id is given. The offline check
 * comes first and raises an HttpException, so that case takes the same failure path as network
 * errors. Each outcome is logged as an apiError event with a phase: 0 for offline, 1 for a thrown
 * failure, 2 for a reply whose code is not 0. A 401 may also log the user out through AuthManager,
 * depending on login state and on which token the request carried.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Refunds an order (by bill when [billId] is set), logging offline, HTTP and business errors.
 * A failed call is turned into an error model instead of being thrown.
 */
suspend inline fun orderRefundRequest(
    stackTrace: String,
    billId: String,
    repository: OrderRepository,
    map: Map<String, String?>
): BaseModel<Any> {
    // Any throwable from the call, including the offline one below, lands in onFailure; all but a
    // cancellation come back as an error model.
    val res = runCatching {
        // Checked before any request, so no call is made while offline.
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                name = "apiError",
                params = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                sys = true
            )
            // Thrown rather than returned, so the failure branch below logs and converts the
            // offline case like any other HttpException.
            throw HttpException(ApiResponse.error(-1, null))
        }
        // An empty billId picks refund and any other value picks refundBill; both get the same
        // map.
        if (billId.isNotEmpty()) {
            repository.orderApi.refundBill(map)
        } else {
            repository.orderApi.refund(map)
        }
    }.onSuccess { r ->
        if (r.code != 0) {
            // A non-zero code is only logged; the reply is still returned unchanged to the caller.
            LogUtils.logEvent(
                name = "apiError",
                params = mapOf(
                    "phase" to 2,
                    "code" to r.code,
                    "msg" to r.msg,
                    "reason" to r.reason,
                    "data" to r.data,
                    "xid" to (r.xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                sys = true
            )
        }
    }.onFailure {
        // Rethrown before any logging, so a cancelled coroutine stops here and no apiError is
        // recorded.
        if (it is CancellationException) throw it
        var errorMsg: String? = null
        var xid: String? = null
        if (it is HttpException) {
            // When nobody is logged in, a 401 logs out; when logged in, it is ignored during PIN
            // login and otherwise acts only if the request carried the current token.
            if (it.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLogin()) {
                        LogUtils.logEvent(
                            name = "Exception", params = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token the failed request was sent with, without the "Bearer "
                        // prefix; a missing response or header gives null, which matches only a
                        // null current token.
                        val reToken =
                            it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Example: a request sent with token A answers 401 after the token has
                        // become B, so it is logged and ignored rather than ending the new
                        // session.
                        if (reToken != AuthManager.getToken()) {
                            LogUtils.logEvent(
                                name = "Exception", params = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    AuthManager.logout()
                }
            }
            // Trace id from the x-tid response header; when it is absent, a generated xid is
            // logged instead.
            xid = it.response()?.headers()?.get("x-tid")
            // use closes the body source after one read of at most 8192 bytes: a length of 20000
            // reads 8192, 300 reads 300, and 0 reads nothing.
            it.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = it.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to the 8192 byte limit
                source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                errorMsg = buffer.readUtf8()
            }
        }
        // The returned error model comes from ApiException.from(it).toResponse, and its code and
        // msg are what get logged.
        val exception = ApiException.from(it)
        val response = exception.toResponse<Any>()
        LogUtils.logEvent(
            name = "apiError",
            params = mapOf(
                "phase" to 1,
                "exception" to it::class.java.simpleName,
                "e.code" to (if (it is HttpException) it.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to errorMsg,
                "type" to exception.type.name,
                "cause" to (it.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            sys = true
        )
        // onFailure is inline, so this return leaves orderRefundRequest itself with the error
        // model.
        return response
    }
    // Reached only on success, because the failure branch either rethrows or returns, so
    // getOrThrow yields the reply.
    return res.getOrThrow()
}
