/*
 * Sends a pay request to the subscription payment API and turns any Throwable it throws into an
 * error BaseModel, so the caller gets a model with a code instead of an exception. Logging is
 * split into phases: 0 when the device reports no connection, 1 when the call throws, and 2 when a
 * response arrives with a nonzero code. On a thrown HttpException a 401 is first routed through
 * AuthManager, then the x-tid header and the error body are read for the phase 1 entry.
 */
package com.fensaren.data.subscription.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import http.ApiResponse

suspend fun onCreatePayApiErrorHandler(stackTrace: String, parameters: Map<String, Any?>): BaseModel<SubscriptionOrderModel> {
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
        SubscriptionApiProvider.provideApi(null).pay(parameters)
    } catch (e: Throwable) {
        // Kept separately so the phase 1 entry can record the HTTP status under e.code, or an
        // empty string for other failures.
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
                        // The token the rejected request carried, taken from its Authorization
                        // header without the Bearer prefix; a request without that header gives
                        // null, which counts as stale unless currentToken() is also null.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != AuthManager.currentToken()) {
                            LogUtils.w(
                                type = "Exception", extraMessages = mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.handleUnauthorized()
                        }
                    }
                } else {
                    AuthManager.handleUnauthorized()
                }
            }
            // Becomes xid in the phase 1 entry; when the header is absent a generated default id
            // is logged instead.
            val tid = e.response()?.headers()?.get("x-tid")
            val body = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Read limit examples: a length of 300 reads up to 300 bytes, 20000 is capped to
                // 8192, and 0 reads nothing, so httpMsg is an empty string.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8192 bytes
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
            tid to body
        } else {
            Pair<String?, String?>(null, null)
        }
        // The classified exception supplies both the logged type name and the error model handed
        // back to the caller.
        val apiException = ApiException.from(e)
        val errorModel: BaseModel<SubscriptionOrderModel> = apiException.toResponse()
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
        // Returning here means the phase 2 check below only sees models that pay actually
        // returned.
        return errorModel
    }
    // A delivered response with a nonzero code is logged but still returned as is; code 0 counts
    // as success and is not logged.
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
