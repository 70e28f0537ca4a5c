/*
 * Fetches the wallet device list for a shop and wraps every outcome in a BaseModel of
 * PayDeviceListModel. An offline check first logs phase 0 and throws a synthetic HttpException, so
 * that case shares the catch path with real HTTP failures. The catch block clears the token on a
 * 401 unless AuthManager reports a login flow that marks it as stale. It then captures the x-tid
 * header and a capped slice of the error body, logs phase 1 and returns the ApiException-built
 * model.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

/**
 * shopId, platform and method are passed to ghlPayApi.getGhlWanPayDeviceList in that order.
 */
internal suspend fun CheckoutRepository.ghlWanPayDeviceListErrorHandler(
    stackTrace: String,
    shopId: String,
    platform: String,
    method: String
): BaseModel<PayDeviceListModel> {
    val response = try {
        if (NetworkUtils.isConnected().not()) {
            LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
            // Throwing here sends the offline case into the catch block, which logs it again as
            // phase 1 and returns an error model.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        ghlPayApi.getGhlWanPayDeviceList(
            shopId,
            platform,
            method
        )
    } catch (e: Throwable) {
        // xid and httpErrMsg stay null for failures that are not HttpException, and the log then
        // shows a default xid and a null httpMsg.
        var xid: String? = null
        var httpErrMsg: String? = null
        if (e is HttpException) {
            // A 401 clears the token unless it answers an older request during PIN login or the grace period
            if (e.code() == 401) {
                if (AuthManager.isLoginFlowActive()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Only a 401 whose Authorization token equals the current access token
                        // clears it. A mismatch means the request went out before the token
                        // changed.
                        if (reqToken != AuthManager.accessToken()) {
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            AuthManager.clearToken()
                        }
                    }
                } else {
                    AuthManager.clearToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            e.response()?.errorBody()?.source()?.use { bufferedSource ->
                val buffer = Buffer()
                val limit = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                bufferedSource.read(buffer, if (limit < 0) 8192L else minOf(8192L, limit))
                httpErrMsg = buffer.readUtf8()
            }
        }
        val exception = ApiException.fromThrowable(e)
        // The type argument makes the error model match the success type, so the function has one
        // return type.
        val errorResponse = exception.toResponse<PayDeviceListModel>()
        LogUtils.log("apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpErrMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.create()),
                "stackTrace" to stackTrace
            ), upload = true)
        return errorResponse
    }
    // 业务错误日志（200 但 code 非 0）
    if (response.code != 0) {
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: Defaults.DefaultXid.create()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
    // Both successful replies and business-error replies reach the caller unchanged.
    return response
}
