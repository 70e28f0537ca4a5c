/*
 * Runs the gift card detail request and turns any Throwable it raises into the error BaseModel
 * built by ApiException, so callers read failures from the model's code rather than catching them.
 * Logging is tagged by "phase": 0 when offline before any request, 1 for each caught exception,
 * and 2 for a delivered response whose code is non-zero. A 401 may also call AuthManager.logout(),
 * depending on login state and on whether the rejected request carried the current token.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.Response
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import http.ApiResponse

/**
 * stackTrace is only copied into the log maps; supplierId and cardNumber become the supplier_id
 * and card_number request parameters.
 */
suspend fun CRMRepository.giftCardDetailApiCall(
    stackTrace: String,
    supplierId: String,
    cardNumber: String
): BaseModel<GiftCardDetailModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            //phase 0
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), logLocalPriority = true
            )
            // Throwing inside the try sends the offline case through the same catch path, so it is
            // also logged as phase 1 and converted to an error model.
            throw HttpException(ApiResponse.error(-1, null))
        } else {
            crmApi.getGiftCardDetail(
                mapOf(
                    "supplier_id" to supplierId,
                    "card_number" to cardNumber
                )
            )
        }
    } catch (e: Throwable) {
        var xid: String? = null
        var httpMsg: String? = null
        val isHttp = e is HttpException
        if (isHttp) {
            if (e.code() == 401){
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLogging()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
                    } else {
                        // Compares the token the failed request was sent with against the current
                        // one: a request sent before a re-login carries the old token, differs,
                        // and is only logged, while a match means the current token was rejected
                        // and the user is logged out.
                        val requestAuthHeader =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (requestAuthHeader != AuthManager.getToken()) { //窗口期内的 可能是旧token
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            //说明没必要退出
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    AuthManager.logout()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()
                ?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength() is -1 when the length is unknown
                    source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
        }
        // This return leaves the function directly, so the also block below does not run for
        // caught exceptions; their only logging is the phase 1 entry here.
        return ApiException.apiException(e).run {
            val errorRes = toResponse<GiftCardDetailModel>()
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (isHttp) e.code() else "",
                    "code" to errorRes.code,
                    "msg" to errorRes.msg,
                    "httpMsg" to httpMsg,
                    "type" to type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: Defaults.DefaultXid.getDefault()),
                    "stackTrace" to stackTrace
                ), logLocalPriority = true
            )
            errorRes
        }
    }.also {
        // Only reached with a result from crmApi, so phase 2 records responses that arrived but
        // report a non-zero code.
        if (it.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: Defaults.DefaultXid.getDefault()),
                    "stackTrace" to stackTrace
                ), logLocalPriority = true
            )
        }
    }
}
