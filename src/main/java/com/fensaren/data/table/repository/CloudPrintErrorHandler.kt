/*
 * Sends the print-temporary-code request and hands failures back as a BaseModel instead of
 * throwing them, logging each one under the apiError tag with the caller-supplied stackTrace. The
 * logged phases are 0 when the device is offline before any request, 1 when the request throws,
 * and 2 when the server answers with a non-zero code. A 401 HttpException can also end the session
 * through AuthManager, unless it is judged to belong to a stale request.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.cloudPrintTemporaryCodeErrorHandler(
    stackTrace: String,
    params: Map<String, Any>,
): BaseModel<Any> {
    // On success the try expression yields the API result. Every failure inside it, including the
    // offline branch, lands in the catch block, which returns early.
    val response = try {
        if (NetworkUtils.isConnected()) {
            api.printTemporaryCode(params)
        } else {
            LogUtils.log(
                tag = "apiError",
                map = mapOf(
                    "phase" to 0, // Initialization or pre-request phase
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // Create an HttpException to simulate a network error.
            val httpException = HttpException(ApiResponse.error(-1, null))
            // Pass the simulated network exception to the subsequent catch block for unified handling
            throw httpException
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the calling coroutine still stops instead of receiving an
        // error model.
        if (e is CancellationException) throw e
        // ===== 401 检测逻辑：宽限期内忽略旧请求的 401 =====
        if (e is HttpException && e.code() == 401) {
            if (AuthManager.isLoggedIn()) {
                // This is checked before the token comparison, so no 401 logs the user out while a
                // PIN login runs, whatever token the request carried.
                if (AuthManager.isPinLoginInProgress()) {
                    // PIN登录进行中，不退出登录
                    LogUtils.log(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                    // 不调用 AuthManager.logout()，旧请求401被忽略
                } else {
                    // 比较请求 Header 中的 Token 与当前 Token
                    val authHeader = e.response()?.raw()?.request?.header("Authorization")
                    val requestToken = authHeader?.removePrefix("Bearer ")
                    val currentToken = AuthManager.token()
                    // Example: the request went out with token A, and the stored token then became
                    // B. A differs from B, so only a log entry is written. A request with no
                    // Authorization header gives null, which also differs from any non-null
                    // current token.
                    if (currentToken != requestToken) {
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                        // 不调用 AuthManager.logout()，旧请求401被忽略
                    } else {
                        AuthManager.logout()
                    }
                }
            } else {
                // When no one is logged in, there is no stale-request check, so logout runs
                // directly.
                AuthManager.logout()
            }
        }

        // 获取 x-tid
        val xid = if (e is HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else null
        // 获取服务器返回的错误消息
        val responseMsg = if (e is HttpException) {
            // Reads at most 8192 bytes of the error body as UTF-8 text for the log, and use closes
            // the source afterwards. responseMsg stays null when there is no response or no error
            // body.
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时按上限读取
                val peekSize = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                source.read(buffer, peekSize)
                buffer.readUtf8()
            }
        } else null


        val apiException = ApiException.from(e)
        val errResponse: BaseModel<Any> = apiException.toResponse()
        LogUtils.log(
            tag = "apiError",
            map = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to responseMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.generateXid()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return errResponse
    }
    // Non-zero codes are logged as phase 2, but the response is still returned unchanged, so
    // callers must check code themselves.
    if (response.code != 0) {
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: DefaultXid.generateXid()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
    return response
}
