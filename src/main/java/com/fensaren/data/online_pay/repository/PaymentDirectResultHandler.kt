/*
 * Requests the direct payment result for one order, shop and pre-checkout id and returns the
 * server's BaseModel on success or a built error model on failure. A reply with a non-zero
 * business code is logged but passed through unchanged. On failure a single catch path may log the
 * user out on a 401, reads the x-tid header and up to 8 KiB of the error body, converts the
 * throwable through ApiException and logs it. Every log carries the caller's stackTrace and a
 * phase: 0 when offline, 2 for a non-zero code, 1 for a caught throwable.
 */
package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.Response
import app.log.Defaults
import app.log.LogUtils
import java.net.HttpURLConnection
import http.ApiResponse
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Requests the direct payment result, logging API errors and turning any failure into an error model.
 */
suspend fun handlePaymentDirectResult(
    repository: OnlinePayRepository,
    stackTrace: String,
    id: String,
    shopId: String,
    preCheckoutId: String,
): BaseModel<PaymentDirectResultModel?> {

    // Any Throwable raised in this block, including the offline case, is caught below and returned
    // as an error model, so this function does not throw except to propagate coroutine cancellation.
    try {
        if(!NetworkUtils.isConnected()){
            LogUtils.log("apiError", mapOf("phase" to 0,"msg" to "Network disconnect", "stackTrace" to stackTrace), isSend = true)
            // Throwing rather than returning sends the offline case through the catch block as
            // well, so it is logged a second time as phase 1 and converted by ApiException.from.
            throw   HttpException(ApiResponse.error(-1, null))
        }
        val response = OnlinePayRepository.getOnlinePayApi(repository).getPaymentDirectResult(mapOf("order_id" to id, "shop_id" to shopId, "pre_checkout_id" to preCheckoutId))
        // Code 0 counts as success. Any other code is only logged, with xid falling back to
        // Defaults.DefaultXid when the reply has none.
        if (response.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace, 
                ),
                isSend = true
            )
        }

        return response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e

        var xid: String? = null
        var httpMsg: String? = null

        if(e is HttpException){
            // Outside the grace period a 401 logs the user out at once. Inside it, the 401 is only
            // logged while a PIN login is running, or when the request carried a token other than
            // the current one. Logout happens only when the tokens match.
            if(e.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                if(AuthManager.isInGracePeriod()){
                    if(AuthManager.isPinLoginInProgress()){
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else{
                        // Token the failed request was sent with, compared with the current one
                        val loginFlow = e.response()?.raw()?.request?.let{ request ->
                            val authHeader = request.header("Authorization") ?: return@let null
                            authHeader.removePrefix("Bearer ")
                        }

                        // A missing Authorization header gives null here, which counts as a stale
                        // request unless currentToken() is also null. E.g. "Bearer abc" with
                        // current token "abc" logs out, while current token "xyz" is ignored.
                        if(loginFlow != AuthManager.currentToken()){
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else{
                            AuthManager.logout()
                        }
                    }
                } else{
                    AuthManager.logout()
                }
            }
            // This runs for every HttpException, 401 or not, after any logout decision.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg =
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val maxBytes = 8 * 1024L
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A negative length means unknown, so the cap applies: -1 reads up to 8192
                    // bytes, 300 reads 300, 20000 reads 8192, and 0 gives an empty string. read
                    // may return fewer bytes than asked, so httpMsg can be a prefix. use closes
                    // the source afterwards.
                    val bytesToRead = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
        }

        // The caller gets the code and msg chosen by ApiException.from, not the HTTP status. The
        // raw status is logged separately as e.code, or as an empty string for throwables that are
        // not HTTP errors.
        val errorInfo = ApiException.from(e);
        val response = errorInfo.toResponse<PaymentDirectResultModel?>()

        LogUtils.log(
            "apiError", 
            mapOf("phase" to 1,
                "exception" to (e.javaClass.simpleName),
                "e.code" to (if((e is HttpException)){
                    e.code()
                }else{
                    ""
                }),
                "code" to response.code, 
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to errorInfo.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            isSend = true
        )

        return response
    }
}
