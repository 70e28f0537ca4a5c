/*
 * Calls the order API to mark one sub-order normal and hands back a BaseModel for every outcome
 * instead of letting the failure propagate. Control runs through a connectivity check, the API
 * call, and then one of two exits: the catch branch converts the throwable through ApiException
 * and returns that, and the normal path returns the server's model. Logging is split into apiError
 * phases: 0 for offline, 1 for a thrown failure, and 2 for a reply carrying a non-zero code. The
 * stackTrace argument is used only in these logs.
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

internal suspend fun OrderRepository.subOrderMarkNormalWithErrorHandling(
    stackTrace: String,
    subOrderId: String,
): BaseModel<Any> {
    val baseModel = try {
        // Being offline is raised as an HttpException wrapping an ApiResponse error with -1. That
        // sends it into the catch branch, so it is logged again in phase 1 and comes back through
        // ApiException like any other failure.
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
            throw HttpException(ApiResponse.error(-1, null))
        }

        getOrderApi().subOrderMarkNormal(mapOf("sub_order_id" to subOrderId))
    } catch (e: Throwable) {
        val isHttpException = (e is HttpException)
        var reqId: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 always clears the session when none is stored. With a session, a 401 that
            // arrives during PIN login, or one for a request sent with a different token, is only
            // logged, so a stale request cannot clear a newer session.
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
                        // Null counts as a mismatch unless both sides are null. For example, a
                        // request without an Authorization header, checked against a stored token,
                        // is ignored.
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
            // The x-tid header becomes the xid in the phase 1 log, and a fresh xid is generated
            // when the header is absent.
            reqId = e.response()?.headers()?.get("x-tid")
            // use closes the body source after reading. For example, a 20000-byte body reads at
            // most 8192 bytes, and a 300-byte body reads at most 300.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // Read at most 8 KiB of the body; an unknown length (-1) reads up to the same limit
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }

        // The caller gets the ApiException's response, not the raw throwable.
        val httpException = ApiException.fromThrowable(e)
        val baseResponse = httpException.toResponse<Any>()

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
    // A reply that arrived normally can still hold a non-zero business code. It is logged as phase
    // 2 and returned unchanged, so the caller decides what to do with it.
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
