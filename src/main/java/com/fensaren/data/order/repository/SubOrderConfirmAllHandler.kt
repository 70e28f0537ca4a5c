/*
 * Sends one confirm-all request for a set of sub-orders of a shop order and returns a BaseModel
 * for both success and failure. invoke checks connectivity, posts shop_id, order_id and
 * sub_order_ids through the order API, and logs a non-zero result code before returning the
 * result. Any Throwable goes to handleFailure, including the HttpException invoke raises itself
 * when offline. handleFailure first runs the 401 check, then collects the x-tid header and part of
 * the error body, maps the throwable through ApiException and logs it. Every log entry carries the
 * stackTrace string given at construction.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import http.ApiResponse
import logging.EventLogger
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException

class SubOrderConfirmAllHandler(
    private val stackTrace: String,
    private val orderRepository: OrderRepository,
    private val shopId: String,
    private val orderId: String,
    private val subOrderList: List<String>,
) {
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            if (!NetworkUtils.isConnected()) {
                EventLogger.e(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace,
                    ),
                    upload = true
                )
                // When offline, this exception is thrown inside the try, so the catch below also
                // logs it through handleFailure and returns it as a mapped BaseModel instead of
                // letting it escape.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            val body = mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "sub_order_ids" to subOrderList
            )
            val result = orderRepository.getOrderApi().confirmAll(body)
            // A non-zero code is only logged, and the result is still returned to the caller
            // unchanged.
            if (result.code != 0) {
                EventLogger.e(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.get()),
                        "stackTrace" to stackTrace
                    ),
                    upload = true
                )
            }
            result
        } catch (t: Throwable) {
            handleFailure(t)
        }
    }

    private fun handleFailure(t: Throwable):BaseModel<Any>{
        var xid: String? = null
        var feedback: String? = null
        if (t is HttpException) {
            if (t.code() == 401) {
                // Auth handling runs only for 401 and happens before the header and body are read,
                // which still happens afterwards.
                handleUnauthorized(t)
            }
            xid =t.response()?.headers()?.get("x-tid")
            // read at most 8192 bytes of the error body
            feedback = t.response()?.errorBody()?.let { body ->
                val source = body.source()
                source.use {
                    val buffer = Buffer()
                    val contentLength = body.contentLength()
                    // A negative length means the length is unknown, so the cap applies: -1 reads
                    // 8192, 300 reads 300, and 20000 reads 8192.
                    val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    // A single read may return fewer bytes than requested, so feedback can be
                    // shorter than the body; use closes the source in either case.
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            }
        }

        // Non-HTTP throwables also reach this point with xid and feedback still null, so the log
        // falls back to the default xid.
        val exception = ApiException.from(t)

        val baseModel = exception.toResponse<Any>()
        EventLogger.e(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t::class.java.simpleName,
                "e.code" to if (t is HttpException) t.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to feedback,
                "type" to exception.type.name,
                "cause" to (t.cause?.let { case -> case.javaClass.simpleName } ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return baseModel
    }

    private fun handleUnauthorized(t: HttpException) {
        val authManager = AuthManager
        // If no one is logged in, the code logs out without comparing tokens.
        if (!authManager.isLoggedIn()) {
            authManager.logout()
            return
        }
        //PIN登录过程中收到旧请求的401,忽略
        if (authManager.isPinLoginInProgress() ) {
            EventLogger.e("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
            return
        }
        val auth: String? = t.response()?.raw()?.request?.header("Authorization")
        val actualToken: String? = auth?.removePrefix("Bearer ")
        // Compares the token the failed request carried with the current one. For example, a
        // request sent with token A that fails after a refresh to token B gives A != B, so the 401
        // is ignored. A missing header gives null, which counts as old whenever token() is
        // non-null.
        val isOldAuthResponse = actualToken != authManager.token()
        if (isOldAuthResponse) {
            EventLogger.e("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
        } else {
            authManager.logout()
        }
    }
}
