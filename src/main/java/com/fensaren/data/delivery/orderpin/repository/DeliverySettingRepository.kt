/*
 * Fetches a shop's delivery settings over the network on the IO dispatcher and turns every outcome
 * into a BaseModel, then into a Result for the caller. getDeliverySetting builds the request
 * arguments and captures a call stack. It then hands both to an error-handling wrapper, which
 * checks connectivity, calls the API and routes any thrown error into handleApiError. Failures are
 * logged as "apiError" events in phases: 0 for no network, 1 for a thrown exception, and 2 for a
 * returned response with a nonzero code. A 401 can end the session through AuthManager.
 */
package com.fensaren.data.delivery.orderpin.repository

import app.delivery.api.OrderPinDeliveryApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import com.fensaren.project_common.net.CommonApiException
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

class DeliverySettingRepository(private val deliveryApi: OrderPinDeliveryApi) {

    suspend fun getDeliverySetting(
        shopId: String
    ): Result<DeliverySettingModel?> {
        val args = mapOf<String, Any?>(
            "shop_id" to shopId,
            "app_version" to com.blankj.utilcode.util.AppUtils.getAppVersionName(),
            "system_source" to "tablet"
        )
        // The stack is captured here and passed down so that every log event from this call
        // carries the same trace.
        val stackTrace = LogUtils.buildCallStack()
        val res = getDeliverySettingWithErrorHandler(args, stackTrace)
        // Only code 0 counts as success, and a null data field still gives success(null). Any
        // other code, including codes built by handleApiError, becomes a bare CommonApiException,
        // so the code and message reach only the logs.
        return if (res.code == 0) {
            Result.success(res.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    private suspend fun getDeliverySettingWithErrorHandler(
        args: Map<String, Any?>,
        stackTrace: String
    ): BaseModel<DeliverySettingModel> = withContext(Dispatchers.IO) {
        try {
            if (NetworkUtils.isConnected()) {
                deliveryApi.queryDeliverySetting(args)
            } else {
                LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
                // Being offline is thrown inside the try so that the catch below converts it like
                // any other error. That also adds a phase-1 event after the phase-0 one.
                throw HttpException(ApiResponse.error(-1, null))
            }
        } catch (t: Throwable) {
            // Returning from withContext skips the also block, so a handled error is not logged
            // again as phase 2.
            return@withContext handleApiError(t, stackTrace)
        }.also {
            if (it.code != 0)
                // A missing xid is replaced by a generated one, so every event has an id.
                LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
        }
    }

    /**
     * Follows the same pattern as the fetch wrapper for the update call, with the same logging
     * phases and error conversion.
     */
    private suspend fun updateDeliverySettingWithErrorHandler(
        args: Map<String, Any>,
        stackTrace: String
    ): BaseModel<Any> = withContext(Dispatchers.IO) {
        try {
            if (NetworkUtils.isConnected()) {
                deliveryApi.updateDeliverySetting(args)
            } else {
                LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
                throw HttpException(ApiResponse.error(-1, null))
            }
        } catch (t: Throwable) {
            return@withContext handleApiError(t, stackTrace)
        }.also {
            if (it.code != 0)
                LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
        }
    }

    private fun <T> handleApiError(t: Throwable, stackTrace: String): BaseModel<T> {
        val httpXid: String?
        val httpMsg: String?
        if (t is HttpException) {
            // When the user is logged out, a 401 always logs out. When logged in, the 401 is
            // ignored while a PIN login is in progress; otherwise the token check below decides.
            if (t.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isLogging()) {
                        LogUtils.logEvent("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val prefixToken = "Bearer "
                        // If the response or header is absent, the token is null and is compared
                        // against the current access token as is.
                        val token = t.response()?.raw()?.request?.header("Authorization")?.removePrefix(prefixToken)
                        // Only a 401 for the current token ends the session
                        val isProbablyProblem = token == AuthManager.accessToken()
                        if (!isProbablyProblem) {
                            LogUtils.logEvent("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    AuthManager.logout()
                }
            }
            httpXid = t.response()?.headers()?.get("x-tid")
            httpMsg = t.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The read length is the body length clamped to 0..8192. For example, a 20000-byte
                // body reads at most 8192 bytes, while an unknown length of -1 becomes 0 and
                // nothing is read.
                source.read(buffer, minOf(8 * 1024L,
                    maxOf(t.response()?.errorBody()?.contentLength() ?: 0L, 0L) /*实体长度可能为-1。未知长度*/))
                buffer.readUtf8()
            }
        } else {
            httpXid = null
            httpMsg = null
        }
        // ApiException.from decides the code and message that the wrappers return. "e.code" below
        // holds the HTTP status, or an empty string for non-HTTP errors.
        val apiException = ApiException.from(t)
        val r = apiException.toResponse<T>()
        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t::class.java.simpleName,
                "e.code" to (if (t is HttpException) t.code() else ""),
                "code" to r.code,
                "msg" to r.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (t.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (httpXid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return r
    }
}
