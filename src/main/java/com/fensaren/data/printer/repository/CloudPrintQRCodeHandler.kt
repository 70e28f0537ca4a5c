/*
 * Sends a cloud-print request with the shop id, QR code URL and printer id through
 * repository.printerApi, and hands back a BaseModel rather than throwing, except that coroutine
 * cancellation is rethrown. execute checks connectivity and then calls the API. Any thrown error
 * goes to handleError, which may react to a 401 through AuthManager and then converts the error
 * via ApiException. Each failure writes an apiError event whose phase marks where it happened: 0
 * for no network, 1 for a thrown error and 2 for a reply with a non-zero code.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import http.ApiResponse
import log.EventLogger
import okio.Buffer
import retrofit2.HttpException

class CloudPrintQRCodeHandler(
    private val stackTrace: String,
    private val repository: PrinterRepository,
    private val shopId: String,
    private val qrCodeUrl: String,
    private val printerId: String
) {
    suspend fun execute(): BaseModel<Any> {
        val data = try {
            // 第一层：检查网络连接
            if (!NetworkUtils.isConnected()) {
                EventLogger.logEvent(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace,
                    ),  immediate = true
                )
                // This is caught by the catch below, so a disconnect logs phase 0 here and phase 1
                // in handleError, which builds the returned result.
                throw HttpException(ApiResponse.error(-1, null))
            }

            repository.printerApi.cloudPrintQRCode(
                mapOf(
                    "shop_id" to shopId,
                    "qr_code_url" to qrCodeUrl,
                    "id" to printerId,
                )
            )
        } catch (e: Throwable) {
            // Rethrown so that a cancelled coroutine stops rather than becoming an error result.
            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
            return handleError(e)
        }

        // A failed reply is still returned as is and is only logged, with a generated xid when the
        // server sent none.
        if(data.code != 0){
            EventLogger.logEvent(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to data.code,
                    "msg" to data.msg,
                    "reason" to data.reason,
                    "data" to data.data,
                    "xid" to (data.xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace,
                ),  immediate = true,
            )
        }

        return data
    }

    private fun handleError(e: Throwable): BaseModel<Any> {
        // Only an HttpException has a response to read x-tid and the error body from, so other
        // errors log null for both.
        val (tid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                with(AuthManager) {
                    when {
                        // 如果未登录，直接清空会话
                        !isLoggedIn() -> clearSession()
                        // 如果不是pin登录，而且是收到上一个访问接口 401
                        !isPinLogin() -> {
                            // If the request went out with token A and the token is now B, the 401
                            // is stale and is only logged. A missing header gives null, which
                            // matches only a null access token.
                            val currentToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            if (currentToken == getAccessToken()) {
                                clearSession()
                            } else EventLogger.logEvent(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }
                        // 如果是pin登录中收到接口401,只记录日志
                        else -> EventLogger.logEvent(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                }
            }
            val tid = e.response()?.headers()?.get("x-tid")
            val httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // 读取最多 8KB 或者内容全部长度（长度未知时读取 8KB）
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) asks for 8192 bytes, 300 asks for 300, 20000 is capped at
                // 8192, and 0 asks for none.
                val maxCount = minOf(8192L, if (contentLength < 0) 8192L else contentLength)
                source.read(buffer, maxCount)
                buffer.readUtf8()
            }
            tid to httpMsg
        } else null to null

        // The returned model is ApiException's conversion of e, and the HTTP status is logged
        // separately as e.code.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        val exceptionName = e.javaClass.simpleName
        EventLogger.logEvent(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to exceptionName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ), immediate = true,
        )

        return response
    }
}
