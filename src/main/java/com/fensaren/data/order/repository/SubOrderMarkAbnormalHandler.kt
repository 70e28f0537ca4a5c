/*
 * Sends a mark-abnormal request for a single sub-order and always returns a BaseModel. invoke
 * first checks connectivity, then posts sub_order_id through the order API and logs a non-zero
 * result code without changing the result. Every Throwable from these steps goes to handleFailure.
 * That method may trigger logout on a 401, reads the x-tid header and up to 8192 bytes of the
 * error body, converts the throwable with ApiException.from and toResponse, and logs the outcome.
 * The three log phases (0 offline, 2 non-zero code, 1 caught throwable) all include the
 * constructor's stackTrace.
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

class SubOrderMarkAbnormalHandler(
    private val stackTrace: String,
    private val orderRepository: OrderRepository,
    private val subOrderId: String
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
                // The catch right below handles this throw, so the offline case is logged twice,
                // at phase 0 and phase 1, and is returned as a BaseModel.
                throw HttpException(ApiResponse.error(-1, null))
            }
            val body = mapOf("sub_order_id" to subOrderId)
            val result = orderRepository.getOrderApi().markAbnormal(body)
            // Server-side errors are logged here but not thrown, so callers must check code
            // themselves.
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


    private fun handleFailure(t: Throwable): BaseModel<Any> {
        var xid: String? = null
        var feedback: String? = null
        if (t is HttpException) {
            if (t.code() == 401) {
                // The 401 branch may log out, but the method still goes on to build and return the
                // mapped BaseModel.
                handleUnauthorized(t)
            }
            xid = t.response()?.headers()?.get("x-tid")
            // read at most 8192 bytes of the error body
            feedback = t.response()?.errorBody()?.let { body ->
                val source = body.source()
                source.use {
                    val buffer = Buffer()
                    val contentLength = body.contentLength()
                    // Examples: a length of -1 (unknown) requests 8192 bytes, a length of 50
                    // requests 50, and a length of 10000 requests 8192.
                    val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            }
        }

        // Throwables that are not HttpException leave xid and feedback null, so the log uses the
        // default xid and a null httpMsg.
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

        // The token comparison below runs only when a session is logged in, and a 401 with no
        // session just logs out.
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
        // Strips "Bearer " from the request's Authorization header and compares the rest with the
        // live token. A mismatch means a stale request, which is only logged, while a match means
        // the current token was rejected, so the code logs out.
        val isOldAuthResponse = actualToken != authManager.token()
        if (isOldAuthResponse) {
            EventLogger.e("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
        } else {
            authManager.logout()
        }
    }
}
