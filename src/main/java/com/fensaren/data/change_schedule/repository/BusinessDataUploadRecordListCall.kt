/*
 * Fetches the business data upload record list from the repository's API service and converts
 * failures into a logged BaseModel instead of throwing them, except coroutine cancellation. A
 * disconnected network is logged as phase 0, then thrown so it takes the same catch path as server
 * errors. That path applies the 401 token rules, samples the error body, converts the throwable
 * through ApiException and logs phase 1, while a service reply with a non-zero code is logged as
 * phase 2.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import http.ApiResponse
import logging.EventLogger
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

/**
 * stackTrace is attached to each log entry this call writes, and params go to the service query
 * unchanged.
 */
class BusinessDataUploadRecordListCall(
    private val stackTrace: String,
    private val repository: ChangeScheduleRepository,
    private val params: Map<String, @JvmSuppressWildcards Any?>
) {
    suspend operator fun invoke(): BaseModel<BaseListModel<UploadBusinessDataRecordModel>>  {
        return try {
            if (!NetworkUtils.isConnected()) {
                EventLogger.log(
                    "apiError",
                    mapOf(
                        "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
                    ),
                    upload = true
                )
                throw HttpException(
                    ApiResponse.error<Any>(
                        -1,
                        null
                    ) //如果断网，让其走到catch（HttpException）的分支
                )
            }
            repository.apiService.queryBusinessDataUploadRecordList(params)
        } catch (e: Throwable) {
            // Rethrowing lets coroutine cancellation propagate instead of being turned into an
            // error response and logged.
            if (e is CancellationException) throw e
            // 401时：PIN登录中或请求携带的是旧token则忽略，否则清除token
            if (e is HttpException && e.code() == 401) {
                if (AuthManager.hasToken()) {
                    if (AuthManager.isPinLogin()) {
                        EventLogger.log(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The token this request actually sent comes from the raw request's
                        // Authorization header with the "Bearer " prefix stripped, so it can be
                        // compared with the token held now.
                        val sendedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // A mismatch means the request went out with a token since replaced, so
                        // the current one is kept; only a 401 for the current token clears it.
                        if (sendedToken != AuthManager.token) {
                            EventLogger.log(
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

            // The server's x-tid header ties the log entry to the server side; a fresh id is
            // generated when it is absent, as for non-HTTP errors.
            val originalXid = if (e is HttpException) e.response()?.headers()
                ?.get("x-tid") else null
            val httpMsg = if (e is HttpException) {
                e.response()?.errorBody()?.source()?.use { source ->
                    val peek = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength()
                        ?: 0L
                    // At most 8192 bytes are read: a reported length of 300 reads 300 bytes, while
                    // -1 reads up to 8192.
                    source.read(peek, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                    peek.readUtf8()
                }
            } else null

            //原样记录
            val apiError = ApiException.from(e)
            val response = apiError.toResponse<BaseListModel<UploadBusinessDataRecordModel>>()
            EventLogger.log(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiError.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (originalXid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // This return leaves invoke directly, so the apply block below runs only for responses
            // that came from the service.
            return response
        }.apply {
            // A reply that arrived but carries a non-zero code is logged with its reason and data.
            if (this.code != 0) EventLogger.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to this.code,
                    "msg" to this.msg,
                    "reason" to this.reason,
                    "data" to this.data,
                    "xid" to (this.xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
    }
}
