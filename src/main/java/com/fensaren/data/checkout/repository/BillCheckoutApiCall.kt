/*
 * Runs the bill-checkout request and hands back a BaseModel whether the call succeeds, is rejected
 * by the server, or throws. Connectivity is checked first, then the checkout API is called with
 * the caller's params. Server replies with a non-zero code are logged and still returned. Any
 * thrown error first gets 401 handling, which may log the user out, and its trace header and a
 * capped part of its error body are kept for the log. It is then turned into an error model
 * through ApiException. Every log entry carries the caller's stackTrace and a phase: 0 for no
 * network, 1 for a caught throwable, 2 for a server-side rejection.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun billCheckoutApiCall(
    stackTrace: String,
    params: Map<String, Any>,
    repository: CheckoutRepository,
): BaseModel<BillCheckoutResultModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                explicitCrash = true,
            )
            // Building an HttpException from a -1 error response sends the offline case down the
            // same catch path as real HTTP failures. Its code is not 401, so it never triggers
            // logout.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val result = repository.getCheckoutApi().billCheckout(params)
        // The server answered but refused the request; the model is returned unchanged, and a
        // generated xid stands in when the reply carries none.
        if (result.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace,
                ),
                explicitCrash = true,
            )
        }
        result
    } catch (throwable: Throwable) {
        var errorXid: String? = null
        var errorBodyString: String? = null
        if (throwable is HttpException) {
            if (throwable.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        // The token this request was sent with, without its "Bearer " prefix; a
                        // missing header gives null. If it was sent with token A and the session
                        // has since moved to token B, A differs from B and the 401 is only logged.
                        val requestToken =
                            throwable.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        val currentToken = AuthManager.getToken()
                        if (requestToken != currentToken) {
                            LogUtils.log(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                            )
                        } else {
                            // Only a 401 for the token currently in use ends the session.
                            AuthManager.logout()
                        }
                    }
                } else {
                    // With no logged-in session there is no newer token to protect, so logout runs
                    // directly.
                    AuthManager.logout()
                }
            }
            errorXid = throwable.response()?.headers()?.get("x-tid")
            // Caps the logged body: a 20,000-byte body is read up to 8,192 bytes, a 300-byte body
            // in full.
            val maxBytes = 8 * 1024L
            // use closes the body source after reading; the value stays null when there is no
            // response or no error body.
            errorBodyString = throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length is reported as -1; read up to the limit in that case
                source.read(buffer, if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength))
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(throwable)
        val result = exception.toResponse<BillCheckoutResultModel>()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to errorBodyString,
                "type" to exception.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (errorXid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            explicitCrash = true,
        )
        // Callers get this converted error model in place of the throwable.
        result
    }
}
