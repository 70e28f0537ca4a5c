/*
 * Loads the open price list for an order and shop, and reports failures as a BaseModel instead of
 * an exception. When there is no network connection, a phase 0 entry is logged and an
 * HttpException is thrown into the catch block. That block checks 401 responses against
 * AuthManager to decide whether to clear the login, then reads the x-tid header and a bounded part
 * of the error body. ApiException then builds the returned model, and a phase 1 entry is logged. A
 * model from the API whose code is non-zero is logged as phase 2.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import app.log.Defaults
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun OrderRepository.getOpenPriceListWithErrorHandling(orderId:String, shopId:String, stackTrace:String): BaseModel<BaseListModel<OpenPriceListModel>> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf("phase" to 0,"msg" to "Network disconnect", "stackTrace" to stackTrace), isLogCat = true
            )
            // The offline case is modelled as an HTTP failure, so the catch block handles it with
            // no separate branch.
            throw HttpException(ApiResponse.error(-1, null))
        }

        orderApi.getOpenPriceList(orderId, shopId)
    } catch (e: Throwable) {

        var tid:String? = null
        var httpMsg:String? = null
        if(e is retrofit2.HttpException){
            // 401：PIN登录中或请求携带的是旧令牌时忽略，否则清除登录
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    // While a PIN login is running, a 401 is treated as belonging to an earlier
                    // request, so the session is left untouched.
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val currentAuthHeader =
                            e.response()?.raw()?.request?.header("Authorization")
                        // A request with no Authorization header gives null here, so it is cleared
                        // only if accessToken() is also null.
                        val currentToken = currentAuthHeader?.removePrefix("Bearer ")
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
            // When the header is absent, the log falls back to the default xid.
            tid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                // 只读取前 8KB
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)  // 最多读 8KB
                // okio may return fewer bytes than requested from one read, so the logged body can
                // be shorter than bytesToRead.
                it.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        // The code and message in this model come from the exception, and callers receive this
        // model on failure.
        val response = apiException.toResponse<BaseListModel<OpenPriceListModel>>()

        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1, "exception" to e.javaClass.simpleName,
                "e.code" to if(e is HttpException) e.code() else "","code" to response.code, "msg" to response.msg,"httpMsg" to httpMsg,
                "type" to apiException.type.name, "cause" to (e.cause?.javaClass?.simpleName
                    ?: "null"), "xid" to (tid?: Defaults.DefaultXid.value()), "stackTrace" to stackTrace
            ), isLogCat = true
        )
        // This is a non-local return out of the function, which skips the also block, so converted
        // failures are logged only once.
        return response
    }.also { model ->
        if (model.code != 0) {
            // Here the HTTP call succeeded but the body reports an error code, so the model's
            // reason and data are logged with its xid or the default.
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
