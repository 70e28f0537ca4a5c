/*
 * Posts a tip amount tied to a bill transaction and shop through the repository's api. Failures
 * come back as a BaseModel<Any> rather than being rethrown. A missing connection is raised as an
 * HttpException before the request, so it reaches the shared catch path. A non-zero business code
 * in a normal response is logged as phase 2 and still returned. A thrown error is converted by
 * ApiException, logged as phase 1 with the x-tid header and a prefix of the error body, and a 401
 * can clear the stored token.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun CheckoutRepository.orderTipsEnterWithTransaction(stackTrace: String, amount: Long, transactionId: String, shopId: String): BaseModel<Any> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                event = "apiError",
                fields = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Caught by the catch below, so a disconnect produces both a phase 0 log and a phase 1
            // log, and is returned as an ApiException-built response.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // The request body is a map keyed by the server field names; amount is passed as the given
        // Long.
        val ret = api.orderTipsEnter(
            mutableMapOf(
                "amount" to amount,
                "bill_transaction_id" to transactionId,
                "shop_id" to shopId
            )
        )
        // The caller receives ret even when code is non-zero, so it must check the code itself;
        // this branch only logs.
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
            if (e.code() == 401) {
                // Clearing happens when no token is held, or when a token is held, no PIN login is
                // in progress and the failed request carried that same token; every other 401 is
                // only logged.
                if (AuthManager.hasToken()) {
                    if (AuthManager.isPinLogin()) {
                        LogUtils.log(
                            event = "Exception",
                            fields = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // A 401 for a request sent with an older token is ignored
                        val currentToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Example: the request used token A while B is now stored, so they differ
                        // and B survives; identical tokens mean the current session was rejected.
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
                // Unknown length (-1) falls back to 8192, and known lengths are capped at 8192, so
                // 300 reads 300 and 9000 reads 8192; the result is the same as the history call's
                // rule.
                val peekLength = minOf(8192L, (e.response()?.errorBody()?.contentLength() ?: 0L).takeIf { len -> len >= 0L } ?: 8192L)
                it.read(buffer, peekLength)
                buffer.readUtf8()
            }
        }
        val err = ApiException.from(e)
        // The response type is Any because this call carries no useful data on failure, only code
        // and msg.
        val ret = err.toResponse<Any>()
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
