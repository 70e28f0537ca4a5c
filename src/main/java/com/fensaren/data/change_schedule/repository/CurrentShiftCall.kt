/*
 * Queries the current shift through the repository's API service and returns a
 * BaseModel<ShiftInfoModel>, logging failures instead of throwing them. The flow matches the
 * upload record call: an offline check logs phase 0 and throws, the catch block applies the 401
 * token rules, samples the error body and logs phase 1, and service replies with a non-zero code
 * get a phase 2 entry.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import http.ApiResponse
import logging.EventLogger
import okio.Buffer
import retrofit2.HttpException

class CurrentShiftCall(
    private val stackTrace: String,
    private val repository: ChangeScheduleRepository,
    private val params: Map<String, @JvmSuppressWildcards Any?>
) {
    suspend operator fun invoke(): BaseModel<ShiftInfoModel> {
        return try {
            if (!NetworkUtils.isConnected()) {
                EventLogger.log(
                    "apiError",
                    mapOf(
                        "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
                    ),
                    upload = true
                )
                // Throwing rather than returning sends the offline case through the catch block,
                // so it also gets a phase 1 entry built by ApiException.
                throw HttpException(
                    ApiResponse.error<Any>(
                        -1,
                        null
                    ) //如果断网，让其走到catch（HttpException）的分支
                )
            }
            repository.apiService.queryCurrentShift(params)
        } catch (e: Throwable) {
            // 401时：PIN登录中或请求携带的是旧token则忽略，否则清除token
            if (e is HttpException && e.code() == 401) {
                if (AuthManager.hasToken()) {
                    // While a PIN login is in progress the 401 is only logged and the token is
                    // kept.
                    if (AuthManager.isPinLogin()) {
                        EventLogger.log(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The sent token is read back from the request's Authorization header,
                        // minus "Bearer ", to tell a stale request from one made with the current
                        // token.
                        val sendedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (sendedToken != AuthManager.token) {
                            EventLogger.log(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // Only a 401 for the very token held now clears it.
                            AuthManager.clearToken()
                        }
                    }
                } else {
                    // With no token held the 401 clears token state without further checks.
                    AuthManager.clearToken()
                }
            }

            // x-tid from the server response becomes the log's xid; without it one is generated.
            val originalXid = if (e is HttpException) e.response()?.headers()
                ?.get("x-tid") else null
            val httpMsg = if (e is HttpException) {
                e.response()?.errorBody()?.source()?.use { source ->
                    val peek = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength()
                        ?.takeIf { it >= 0L } ?: 8192L
                    source.read(peek, minOf(8192L, contentLength))
                    // The use block closes the error body source after this single read.
                    peek.readUtf8()
                }
            } else null

            //原样记录
            val apiError = ApiException.from(e)
            val response = apiError.toResponse<ShiftInfoModel>()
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
            // Returning here exits invoke, so the phase 2 check below sees only service replies.
            return response
        }.apply {
            // A reply with a non-zero code is logged with its reason, data and xid.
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
