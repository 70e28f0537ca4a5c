/*
 * Requests a scan of a user QR code by crmUserId and returns the API result as a BaseModel.
 * Failures are caught and turned into responses rather than exceptions. The flow is an offline
 * check, then the call, then on error 401 relogin handling, header and error-body capture, and
 * ApiException mapping. Logs go to file under "apiError" with phases 0, 1 and 2.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import retrofit2.HttpException

suspend fun CRMRepository.scanUserQRCodeErrorHandler(
    stackTrace: String, crmUserId: String
): BaseModel<Any> {
    return try {
        // Offline is detected before any request is made. The thrown HttpException falls into the
        // catch below like a real HTTP failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect", "stackTrace" to stackTrace,
                ), saveToFile = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        api.scanUserQRCode(crmUserId)
    } catch (e: Throwable) {
        var httpMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {

            if (e.code() == 401) {
                // token过期，需要重新登陆
                if (AuthManager.isLoggedIn()) {
                    // pin体系登陆中
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // 请求携带的token与当前token一致时重登，否则忽略这个401，
                        // 防止宽限期内，早期请求的401到达时再触发一次登出
                        val oldToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        // The "Bearer " prefix is stripped so that the raw token matches
                        // AuthManager's. Any difference, including a missing header (null), means
                        // the 401 belongs to an older session and is ignored.
                        if (oldToken != AuthManager.currentToken()) {
                            LogUtils.log(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.relogin()
                        }
                    }
                } else {
                    // When not logged in, every 401 triggers relogin without a token check.
                    AuthManager.relogin()
                }
            }



            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val maxBytes = 8192L
                // The read size is the smaller of 8192 and the declared length, or 8192 when the
                // length is unknown. For example, 5000 reads up to 5000 bytes.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) would make read() throw
                val bytesToRead =
                    if (contentLength < 0L) maxBytes else maxBytes.coerceAtMost(contentLength)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        // Returning here bypasses the trailing also, so phase 2 logging covers only normal API
        // replies.
        return apiException.toResponse<Any>().also {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to ((e as? HttpException)?.code()
                        ?: ""),
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.let { "${it::class.java.simpleName}" }
                        ?: "null"),
                    "xid" to (xid ?: Defaults.DefaultXid.value()),
                    "stackTrace" to stackTrace,
                ), saveToFile = true
            )
        }
    }.also {
        // A non-zero code means the server replied but reported an error.
        if (it.code != 0) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: Defaults.DefaultXid.value()),
                    "stackTrace" to stackTrace,
                ), saveToFile = true
            )
        }
    }
}
