/*
 * Sends a coupon through the repository's api and returns a BaseModel, converting caught
 * exceptions into one rather than rethrowing them. A missing network connection is logged as phase
 * 0 and raised as an HttpException, so it takes the same catch path as a failed call. The private
 * handleError checks 401s against AuthManager's grace period, PIN login state and current token
 * before calling onUnauthorized. It then logs phase 1 with the trace id and a capped error body. A
 * returned model with a non-zero code is logged as phase 2 and passed through.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import tracking.EventLogger
import app.log.LogUtils
import app.log.Defaults

internal suspend fun CRMRepository.couponSend(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<Any> {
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
            // Throwing here, inside the try, means the offline case produces both the phase 0
            // event and a phase 1 log from handleError.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        this.api.couponSend(params)
    } catch (we: Throwable) {
        // The early return skips the code check, so phase 2 is logged only for responses actually
        // received.
        return we.handleError(stackTrace)
    }
    // Code 0 counts as success. Any other code is logged with reason, data and xid, and the caller
    // still gets the model.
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
    val isHttpException = this is HttpException
    if (this is HttpException) {
        // 401s from stale requests are ignored while a PIN login or the token grace period is active
        if (this.code() == 401) {
            // Outside the grace period every 401 calls onUnauthorized. Inside it, a 401 during PIN
            // login is always ignored, and otherwise the request's bearer token decides.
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
                    // A header of "Bearer abc" while currentToken is "xyz" marks the 401 as stale,
                    // so it is logged and ignored.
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
        xid = this.response()?.headers()?.get("x-tid")
        httpMsg = this.response()
            ?.errorBody()?.source()?.use { src ->
                val buffer = Buffer()
                // With a known length, the read is min(8192, length), so 100 bytes read 100 and
                // 50000 read 8192. With -1, up to 8192 bytes are read.
                val contentLength = this.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the body length is unknown
                src.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
    }
    // ApiException supplies both the returned model and the type name written to the log.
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
