/*
 * Fetches the checkout history for an order and shop through the repository's api. Failures come
 * back as a BaseModel rather than being rethrown. A missing network connection is turned into an
 * HttpException before any request is sent, so it goes through the same catch block as real
 * failures. A response with a non-zero business code is logged as phase 2 but still returned. A
 * thrown error is mapped by ApiException into a response and logged as phase 1, and a 401 may
 * clear the stored token through AuthManager.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun CheckoutRepository.getCheckoutHistory(stackTrace: String, orderId: String, shopId: String): BaseModel<BaseListModel<CheckoutHistoryModel>> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                event = "apiError",
                fields = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Thrown on purpose so the catch below handles it, which means a disconnect is logged
            // twice: as phase 0 here and as phase 1 there.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        val ret = api.getCheckoutHistory(orderId, shopId)
        // A non-zero code means the server reported a failure inside a normal response; it is only
        // logged, so the caller still receives ret and must check code itself.
        if (ret.code != 0) {
            LogUtils.log(
                event = "apiError",
                fields = mapOf(
                    "phase" to 2,
                    "code" to ret.code,
                    "msg" to ret.msg,
                    "reason" to ret.reason,
                    "data" to ret.data,
                    "xid" to (ret.xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        return ret
    } catch (e: Throwable) {
        var xid: String? = null
        var httpErrMsg: String? = null
        if (e is HttpException) {
            // On a 401 the token is cleared only when no token is held, or when a token is held,
            // no PIN login is under way and the request carried that same token.
            if (e.code() == 401) {
                if (AuthManager.hasToken()) {
                    if (AuthManager.isPinLogin()) {
                        LogUtils.log(
                            event = "Exception",
                            fields = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // A 401 for a request sent with an older token is ignored
                        val currentToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Example: the request was sent with token A and AuthManager now holds B,
                        // so the 401 is only logged and B is kept; a request with no Authorization
                        // header gives a null currentToken, which is compared as null.
                        val lastToken = AuthManager.getToken()
                        if (currentToken != lastToken) {
                            LogUtils.log(
                                event = "Exception",
                                fields = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            AuthManager.clearToken()
                        }
                    }
                } else {
                    AuthManager.clearToken()
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            // Reads at most the first 8 KiB of the error body
            httpErrMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // A content length of -1 (unknown) reads 8192 bytes, 500 reads 500 and 20000 reads
                // 8192; if the second errorBody() call returns null the length is 0 and nothing is
                // read.
                val peekLength = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else minOf(8192L, it) }
                it.read(buffer, peekLength)
                buffer.readUtf8()
            }
        }
        // ApiException.from classifies the throwable, and the response built from it supplies the
        // code and msg that are both logged and returned.
        val err = ApiException.from(e)
        val ret = err.toResponse<BaseListModel<CheckoutHistoryModel>>()
        LogUtils.log(
            event = "apiError",
            fields = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to ret.code,
                "msg" to ret.msg,
                "httpMsg" to httpErrMsg,
                "type" to err.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return ret
    }
}
