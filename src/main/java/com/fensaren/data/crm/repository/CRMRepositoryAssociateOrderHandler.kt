/*
 * Runs the associate-order request and turns request failures into a BaseModel for the caller. No
 * network is reported as phase 0 and thrown into the catch below. A non-zero business code is
 * reported as phase 2 and returned unchanged. A thrown error is reported as phase 1 and converted
 * through ApiException. A 401 may also end the session through AuthManager.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun CRMRepository.associateOrderWithErrorHandler(
    stackTrace: String,
    userId: String?,
    params: Map<String, Any>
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
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // 请求发送
        val baseModel = when (userId) {
            // A null userId picks the plain call; any non-null value, even an empty one, picks the
            // user-scoped call, with the same params in both cases.
            null -> api.associateOrder(params)
            else -> api.associateUserOrder(params)
        }

        // Non-zero codes are only logged, so the caller must still check code on the returned
        // model.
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

        return baseModel
    } catch (e: Throwable) {
        // 针对重点异常做处理
        var xid: String? = null
        var errorMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                if (!AuthManager.isInGracePeriod()) {
                    AuthManager.onUnauthorized()
                } else if (AuthManager.isPinLoginInProgress()) {
                    // 如果是pin登录，那么等待登录结果返回即可，401忽略
                    LogUtils.report(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                    )
                } else {
                    // Within the grace period, only a 401 for the token that is current now ends
                    // the session. If a request sent with token A fails after a refresh to token
                    // B, the bearer differs and the 401 is ignored.
                    val currentBearer = e.response()
                        ?.raw()
                        ?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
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

            xid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8192 bytes of the error body as UTF-8 for the log: a 300-byte body
            // asks for 300 bytes, and an unknown length of -1 asks for the full 8192. use closes
            // the source afterwards.
            errorMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0
                val byte = 8192L
                // 长度未知时为-1，按上限读取
                val readLength = if (length < 0) byte else minOf(byte, length)
                source.read(buffer, readLength)
                buffer.readUtf8()
            }
        }

        // Runs for every caught Throwable, so the offline HttpException thrown above is converted
        // here too.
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
