/*
 * Submits an InvoiceIssueModel and reports three kinds of failure with the caller's stackTrace: no
 * connection (phase 0), a reply whose code is not 0 (phase 2) and a thrown error (phase 1).
 * Business errors come back unchanged. Thrown errors, including the one raised for no connection,
 * become the returned model through ApiException. A 401 can log the user out, depending on
 * AuthManager state.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun CRMRepository.invoiceIssueWithErrorHandler(
    stackTrace: String,
    model: InvoiceIssueModel
): BaseModel<Any?> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.report(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // Throwing here sends the offline case through the catch, so it is logged a second
            // time as phase 1 and returned as a converted result.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // 请求发送
        val baseModel = api.invoiceIssue(model)

        if (baseModel.code != 0) {
            // log 业务异常日志
            LogUtils.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to baseModel.code,
                    "msg" to baseModel.msg,
                    "reason" to baseModel.reason,
                    "data" to baseModel.data,
                    "xid" to (baseModel.xid ?: Defaults.xid()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }

        // Reached whenever the call itself did not throw, whatever its code.
        return baseModel
    } catch (e: Throwable) {
        // 针对重点异常做处理
        var xid: String? = null
        var errorMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the grace period a 401 logs out at once; inside it, a running PIN login
                // makes the 401 ignorable while its result is awaited.
                if (!AuthManager.isInGracePeriod()) {
                    AuthManager.onUnauthorized()
                } else if (AuthManager.isPinLoginInProgress()) {
                    // 如果是pin登录，那么等待登录结果返回即可，401忽略
                    LogUtils.report(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                    )
                } else {
                    val currentBearer = e.response()
                        ?.raw()
                        ?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // currentBearer is the Authorization header the failed request sent, minus its
                    // "Bearer " prefix; a missing header is null and never equals a non-null
                    // current token, so that 401 is ignored.
                    if (currentBearer != AuthManager.currentToken()) {
                        LogUtils.report(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            }

            // The x-tid response header, when present, is logged as xid; otherwise Defaults.xid()
            // is used.
            xid = e.response()?.headers()?.get("x-tid")
            errorMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0
                val byte = 8192L
                // 长度未知时为-1，按上限读取
                val readLength = if (length < 0) byte else minOf(byte, length)
                // With a known length the read asks for at most 8192 bytes, so a 20000-byte body
                // yields at most its first 8192, which readUtf8 then decodes.
                source.read(buffer, readLength)
                buffer.readUtf8()
            }
        }

        // from accepts any Throwable, and toResponse builds the model that is both logged and
        // returned.
        val apiException = ApiException.from(e) // 网络错误处理

        val result = apiException.toResponse<Any?>()

        // log 发生异常日志
        LogUtils.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to errorMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.xid()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )

        return result
    }
}
