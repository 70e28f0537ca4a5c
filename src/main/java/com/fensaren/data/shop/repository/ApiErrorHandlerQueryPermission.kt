/*
 * Wraps the shop permission query so that callers get a BaseModel back instead of an exception. It
 * checks connectivity, calls sourceApi, and on any Throwable handles 401 responses through
 * AuthManager, pulls a trace id and part of the error body, and turns the throwable into an error
 * model via ApiException. Each failure path writes an "apiError" warning whose phase field tells
 * the paths apart: 0 for no network, 1 for a thrown exception, 2 for a response with a non-zero
 * code. The caller's stackTrace is attached to every such log.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun ShopRepository.apiErrorHandlerQueryPermission(
    stackTrace: String,
    shopId: String
): BaseModel<UserPermission?> {
    val response = try {
        // 1. 检查网络连接
        if (!NetworkUtils.isConnected()) {
            LogUtils.w(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // Throwing here, rather than returning, sends the offline case through the same catch
            // block, so it also gets phase 1 logging and an ApiException-built error.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // 2. 执行网络请求
        sourceApi.getUserPermission(shopId = shopId, device = "tablet")
    } catch (throwable: Throwable) {
        // 3. 统一异常处理
        val (responseXid, httpMsg) = if (throwable is HttpException) {
            // When PIN login is not active, a 401 always calls unauthorized401. Under PIN login it
            // is only logged once isPinLoginSuccess is true; otherwise it is acted on only when
            // the request's own token equals the current one.
            if (throwable.code() == 401) {
                if (AuthManager.isPinLogin()) {
                    if (AuthManager.isPinLoginSuccess()) {
                        LogUtils.w(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token comes from the request that received the 401, and its Bearer
                        // prefix is stripped below. A missing header gives null, which counts as
                        // an old request unless getToken also returns null.
                        val token = throwable.response()?.raw()?.request?.header("Authorization")
                        //旧请求到来的401
                        if ((token?.removePrefix("Bearer ")) != AuthManager.getToken()) {
                            LogUtils.w(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            //当期token收到401
                            AuthManager.unauthorized401 ()
                        }
                    }
                } else {
                    AuthManager.unauthorized401()
                }
            }
            val xid = throwable.response()?.headers()?.get("x-tid")
            val content = throwable.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // Caps the read at 8192 bytes. An unknown length of -1 falls back to 8192, and a
                // 300-byte body reads at most 300. A single read call may return fewer bytes than
                // requested.
                val size = throwable.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L
                it.read(buffer, minOf(8192L, size))
                buffer.readUtf8()
            }
            Pair(xid, content)
        } else Pair(null, null)

        // Every throwable, HTTP or not, is mapped to an error model here. The return below leaves
        // the function, so response only ever holds the result of a completed call.
        val exception = ApiException.from(throwable)
        val error = exception.toResponse<UserPermission?>()
        LogUtils.w(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to (if (throwable is HttpException) throwable.code() else ""),
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseXid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return error
    }
    // A delivered response with a non-zero code is logged as phase 2 but is still returned to the
    // caller unchanged.
    if (response.code != 0) {
        LogUtils.w(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
    return response
}
