/*
 * Fetches online order details through orderApi and turns any thrown failure into a BaseModel
 * built by ApiException, so failures come back as a value rather than propagating. A missing
 * network connection is logged as phase 0 and thrown as an HttpException, so it goes through the
 * same catch path as server errors. For HTTP failures the catch block may clear the login on a
 * 401, and captures the x-tid header and up to 8 KB of the error body for the phase 1 log.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import app.log.Defaults
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun OrderRepository.getOnlineOrderDetailWithErrorHandling(orderId: String, stackTrace:String): BaseModel<OnlineOrderDetailModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf("phase" to 0,"msg" to "Network disconnect", "stackTrace" to stackTrace), isLogCat = true
            )
            // Throwing here instead of returning early gives the offline case the same
            // ApiException conversion and phase 1 log as any other failure.
            throw HttpException(ApiResponse.error(-1, null))
        }
        orderApi.getOnlineOrderDetail(orderId)
    } catch (e: Throwable) {
        var tid:String? = null
        var httpMsg:String? = null
        if(e is retrofit2.HttpException){
            // 401：PIN登录中或请求携带的是旧令牌时忽略，否则清除登录
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val currentAuthHeader =
                            e.response()?.raw()?.request?.header("Authorization")
                        val currentToken = currentAuthHeader?.removePrefix("Bearer ")
                        // Login is cleared only when the rejected request carried the token that
                        // is current now; a 401 for a token that has since been replaced is logged
                        // and ignored.
                        if (currentToken != AuthManager.accessToken()) {
                            LogUtils.log(
                                "Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            AuthManager.clearLogin()
                        }
                    }
                } else {
                    AuthManager.clearLogin()
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            // use closes the error body source after reading; httpMsg stays null when there is no
            // response or no error body.
            httpMsg = e.response()?.errorBody()?.source()?.use {
                // 只读取前 8KB
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)  // 最多读 8KB
                it.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        val response = apiException.toResponse<OnlineOrderDetailModel>()

        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1, "exception" to e.javaClass.simpleName,
                "e.code" to if(e is HttpException) e.code() else "","code" to response.code, "msg" to response.msg,"httpMsg" to httpMsg,
                "type" to apiException.type.name, "cause" to (e.cause?.javaClass?.simpleName
                    ?: "null"), "xid" to (tid?: Defaults.DefaultXid.value()), "stackTrace" to stackTrace
            ), isLogCat = true
        )
        // This returns from the whole function, so the also block below runs only for a model
        // returned by orderApi and never logs a phase 2 entry for a converted failure.
        return response
    }.also { model ->
        if (model.code != 0) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2, "code" to model.code, "msg" to model.msg,
                    "reason" to model.reason, "data" to model.data, "xid" to (model.xid
                        ?: Defaults.DefaultXid.value()), "stackTrace" to stackTrace
                ), isLogCat = true
            )
        }
    }
}
