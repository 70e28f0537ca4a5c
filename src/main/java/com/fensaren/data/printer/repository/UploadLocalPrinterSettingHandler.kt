/*
 * Uploads a caller-built map of local printer settings through repository.printerApi and returns a
 * BaseModel instead of throwing, except that coroutine cancellation is rethrown. The flow matches
 * the cloud-print handler: a connectivity check, then the API call, then handleError for thrown
 * errors. handleError deals with a 401 against AuthManager's login state before converting the
 * error. The logged phases are 0 for no network, 1 for a thrown error and 2 for a reply with a
 * non-zero code.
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
import kotlin.coroutines.cancellation.CancellationException

class UploadLocalPrinterSettingHandler(
    private val stackTrace: String,
    private val repository: PrinterRepository,
    private val params: Map<String, Any?>,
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
                // This throw lands in the catch below, so handleError produces the returned model
                // and logs phase 1 after the phase 0 event.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }

            // params is passed unchanged, and its keys are whatever the caller put in.
            repository.printerApi.uploadLocalPrinterSetting(params)
        } catch (e: Throwable) {
            // Cancellation must propagate so the calling coroutine can stop.
            if (e is CancellationException) throw e
            return handleError(e)
        }

        // Non-zero codes are logged, but the reply is returned unchanged and the caller acts on
        // it.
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
        val (tid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                with(AuthManager) {
                    // When not logged in, the session is cleared. Under a non-PIN login it is
                    // cleared only when the 401 carries the current access token, and during PIN
                    // login the 401 is just logged.
                    when {
                        // 如果未登录，直接清空会话
                        !isLoggedIn() -> clearSession()
                        // 如果不是pin登录，而且是收到上一个访问接口 401
                        !isPinLogin() -> {
                            // Strips the Bearer prefix so that the header value compares directly
                            // with getAccessToken().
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
                // For example, a body reporting length 5000 asks for 5000 bytes, while -1
                // (unknown) or 9000 asks for 8192.
                val maxCount = minOf(8192L, if (contentLength < 0) 8192L else contentLength)
                source.read(buffer, maxCount)
                buffer.readUtf8()
            }
            tid to httpMsg
        } else null to null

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
