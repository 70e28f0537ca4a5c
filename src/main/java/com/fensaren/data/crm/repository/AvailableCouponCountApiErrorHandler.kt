/*
 * Fetches the available coupon count through the repository's api and turns caught failures into a
 * BaseModel instead of letting them reach the caller. An offline check runs first. Its exception,
 * and any exception from the call itself, goes through handleError. handleError reacts to a 401
 * through AuthManager, reads the trace id and part of the error body, and builds the result from
 * ApiException. Every log entry carries a phase field: 0 for offline, 1 for a caught exception,
 * and 2 for a response whose code is non-zero.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import tracking.EventLogger
import app.log.LogUtils
import app.log.Defaults

internal suspend fun CRMRepository.getAvailableCouponCount(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<CountModel> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            EventLogger.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                report = true,
            )
            // Thrown inside the try so the catch below sends the offline case through handleError
            // as an HttpException, after the phase 0 event.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        this.api.getAvailableCouponCount(params)
    } catch (we: Throwable) {
        // Returns from the whole function with the converted model, so the code check below only
        // sees responses that arrived.
        return we.handleError(stackTrace)
    }
    // A non-zero code is treated as a business error and logged as phase 2, but the model is still
    // returned unchanged.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
    }
    return model
}

private fun <T> Throwable.handleError(stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    // Kept as a flag for the log map, where a non-HTTP exception logs an empty string as e.code.
    val isHttpException = this is HttpException
    if (this is HttpException) {
        // 401s from stale requests are ignored while a PIN login or the token grace period is active
        if (this.code() == 401) {
            if (AuthManager.isInGracePeriod()) {
                if (AuthManager.isPinLoginInProgress()) {
                    EventLogger.log(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    val usedToken = this.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // Only a 401 for the token in current use triggers onUnauthorized. A request
                    // sent with an older token, or with no Authorization header while a current
                    // token exists, makes usedToken differ and is just logged.
                    if (usedToken != AuthManager.currentToken()) {
                        EventLogger.log(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                AuthManager.onUnauthorized()
            }
        }
        // The x-tid header becomes the logged xid, and DefaultXid is used when the exception has
        // no response or header.
        xid = this.response()?.headers()?.get("x-tid")
        httpMsg = this.response()
            ?.errorBody()?.source()?.use { src ->
                val buffer = Buffer()
                // Caps the body read at 8192 bytes: a 20000-byte body reads 8192, a 300-byte body
                // reads 300, and an unknown length reads up to 8192.
                val contentLength = this.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the body length is unknown
                src.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
    }
    // Every caught exception, HTTP or not, is turned into the BaseModel the caller receives.
    val apiException = ApiException.from(this)
    val baseModel = apiException.toResponse<T>()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to this::class.java.simpleName,
            "e.code" to if (isHttpException) (this as HttpException).code() else "",
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (this.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: Defaults.DefaultXid.get()),
            "stackTrace" to stackTrace,
        ),
        force = true,
    )
    return baseModel
}
