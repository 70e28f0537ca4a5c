/*
 * Reports a completed purchase to the payment API through notifyGooglePay and converts any
 * Throwable into an error BaseModel built from ApiException, so the caller always deals with a
 * model. A missing connection is logged as phase 0 and then forced through the same catch path as
 * a real failure, which logs phase 1. A 401 may trigger AuthManager's unauthorized handling, and a
 * response that arrives with a nonzero code is logged as phase 2 before being returned.
 */
package com.fensaren.data.subscription.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import http.ApiResponse

/**
 * parameters go unchanged to notifyGooglePay; stackTrace is only used for logging.
 */
suspend fun onPaySuccessApiErrorHandler(stackTrace: String, parameters: Map<String, Any?>): BaseModel<Any> {
    val baseModel = try {
        if (NetworkUtils.isConnected() == false) {
            LogUtils.w(
                type = "apiError", extraMessages = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), upload = true
            )
            // Thrown inside the try, so the catch below turns the offline case into a network
            // error model and also logs phase 1.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        SubscriptionApiProvider.provideApi(null).notifyGooglePay(parameters)
    } catch (e: Throwable) {
        // Lets the phase 1 entry show the HTTP status under e.code; non-HTTP failures put an empty
        // string there.
        val isHttpException = e is HttpException
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 from an old request is ignored while a PIN login or the grace period is active
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.w(
                            type = "Exception", extraMessages = mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // Strips the Bearer prefix from the failed request's Authorization header
                        // so it can be compared with the token now held by AuthManager.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != AuthManager.currentToken()) {
                            LogUtils.w(
                                type = "Exception", extraMessages = mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // During the grace period, only a 401 sent with the token now in use
                            // reaches the unauthorized handling.
                            AuthManager.handleUnauthorized()
                        }
                    }
                } else {
                    AuthManager.handleUnauthorized()
                }
            }
            // Logged as xid; if the server sent no x-tid header, a generated default id takes its
            // place.
            val tid = e.response()?.headers()?.get("x-tid")
            val body = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A body of 5000 bytes reads up to 5000, one of 10000 is held to 8192, and one of
                // unknown length (-1) also uses 8192.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8192 bytes
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
            tid to body
        } else {
            // Failures without an HTTP response log null for both xid and httpMsg.
            Pair<String?, String?>(null, null)
        }
        val apiException = ApiException.from(e)
        val errorModel: BaseModel<Any> = apiException.toResponse()
        LogUtils.w(
            type = "apiError", extraMessages = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), upload = true
        )
        // Leaves the function here, so only models notifyGooglePay returned reach the phase 2
        // check.
        return errorModel
    }
    // Nonzero codes are logged with reason and data but passed back unchanged; code 0 is taken as
    // success.
    if (baseModel.code != 0) {
        LogUtils.w(
            type = "apiError", extraMessages = mapOf(
                "phase" to 2,
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "reason" to baseModel.reason,
                "data" to baseModel.data,
                "xid" to (baseModel.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), upload = true
        )
    }
    return baseModel
}
