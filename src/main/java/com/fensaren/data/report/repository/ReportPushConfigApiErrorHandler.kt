/*
 * Fetches the report push configuration for one shop and returns failures as a BaseModel rather
 * than a thrown exception. invoke checks connectivity, calls the report API and passes any thrown
 * error to handleFailure. On a 401, handleFailure may clear the stored auth token; it also reads
 * part of the error body and converts the error through ApiException into a response model. Each
 * failure path uploads an apiError log tagged with the caller-supplied stackTrace, and the log's
 * phase value marks where the request failed.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import logging.AppLogUtils
import app.log.DefaultXid
import okio.Buffer
import retrofit2.HttpException

/**
 * 请求接口，失败时记录 apiError 日志并返回错误模型
 */
class ReportPushConfigApiErrorHandler(
    private val stackTrace: String,
    private val repository: ReportRepository,
    private val shopId: String
) {

    /**
     * Phase 0 means no network, phase 1 a thrown failure, and phase 2 a reply with a nonzero code.
     * An offline device therefore logs phase 0 and then phase 1, because the exception thrown
     * below lands in the catch.
     */
    suspend fun invoke(): BaseModel<ReportPushConfigModel> {
        val response = try {
            if (!NetworkUtils.isConnected()) {
                AppLogUtils.log(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    upload = true
                )
                // Throwing here sends the offline case through handleFailure, so the caller still
                // gets a model built by ApiException.
                throw HttpException(ApiResponse.error(-1, null))
            }
            repository.reportApi.getReportPushConfig(shopId)
        } catch (e: Throwable) {
            // Because Throwable is caught, any failure of the call, including the one thrown
            // above, returns a converted model instead of propagating.
            return handleFailure(e)
        }

        // A nonzero code is only logged, and the response is returned unchanged, so callers must
        // check code themselves.
        if (response.code != 0) {
            AppLogUtils.log("apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: DefaultXid.xid),
                "stackTrace" to stackTrace
            ), upload = true)
        }
        return response
    }

    /**
     * On a 401, the token is cleared when no token is stored. It is also cleared when no PIN login
     * is running and the failed request carried the current token. Otherwise the 401 is logged and
     * ignored.
     */
    private suspend fun handleFailure(e: Throwable): BaseModel<ReportPushConfigModel> {
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.hasToken()) {
                    if (AuthManager.isPinLoggingIn()) {
                        AppLogUtils.log(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // This strips the Bearer prefix from the Authorization header of the
                        // failed request. A missing header gives null, which is then compared with
                        // the current token.
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != AuthManager.getToken()) {
                            AppLogUtils.log(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            AuthManager.clearToken()
                        }
                    }
                } else {
                    AuthManager.clearToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // This reads the error body as UTF-8, up to 8192 bytes, and use closes the source
            // afterwards. With no error body, httpMsg stays null.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer().apply {
                    // A length of 300 reads 300 bytes, a length of 20000 is capped at 8192, and an
                    // unknown length (-1) reads 8192.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时按上限读取
                    source.read(this, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                }
                buffer.readUtf8()
            }
        }
        // ApiException sets the returned model's code, msg and type. The log pairs them with the
        // HTTP status, or with an empty string when the error is not an HttpException.
        val exception = ApiException.fromThrowable(e)
        val response = exception.toResponse<ReportPushConfigModel>()
        AppLogUtils.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: DefaultXid.xid),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return response
    }
}
