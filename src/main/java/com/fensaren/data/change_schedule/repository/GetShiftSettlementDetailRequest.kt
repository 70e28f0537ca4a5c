/*
 * Fetches shift settlement detail through changeScheduleApi, using a caller-supplied parameter
 * map, and returns a BaseModel instead of letting errors escape. An offline check throws an
 * HttpException first, so offline and server failures share one catch path. On a 401, AuthManager
 * either ignores the reply or handles it as unauthorized, depending on the grace period, an active
 * PIN login and whether the request's token is still current. Failures are reported as phase 1
 * with the error body excerpt and x-tid. Replies that arrive with a non-zero code are reported as
 * phase 2.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import monitor.EventLogger
import monitor.XidProvider
import okio.Buffer
import retrofit2.HttpException

suspend fun ChangeScheduleRepository.getShiftSettlementDetailRequest(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<ShiftSettlementModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            EventLogger.report(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                immediate = true
            )
            // Because this throw is caught by the catch below, the offline case produces both a
            // phase 0 and a phase 1 log.
            throw HttpException(ApiResponse.error(-1, null))
        }
        // The params map goes to the API unchanged and is not checked or copied here.
        changeScheduleApi.getShiftSettlementDetail(params)
    } catch (e: Throwable) {
        // Only an HttpException with status 401 reaches AuthManager; every other failure skips
        // straight to logging and conversion.
        if (e is HttpException && e.code() == 401) {
            // 401：PIN登录中或宽限期内的旧请求忽略，否则按未授权处理
            if (AuthManager.isInGracePeriod()) {
                if (AuthManager.isPinLoginInProgress()) {
                    EventLogger.report(
                        "Exception",
                        mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    val reqToken =
                        e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                    val currToken = AuthManager.currentToken()
                    // If the request's token and the current token are both null, they count as
                    // equal, and onUnauthorized runs.
                    if (reqToken != currToken) {
                        EventLogger.report(
                            "Exception",
                            mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                AuthManager.onUnauthorized()
            }
        }

        // The x-tid header is read before the body is consumed. When it is absent,
        // XidProvider.defaultXid() is logged instead.
        val xidForLog = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        // 读取httpMsg
        var httpMsg: String? = null
        if (e is HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The bound is the smaller of 8192 and the declared content length, or 8192 when the
                // length is unknown. For example, a
                // 300-byte body reads 300 bytes and a 50000-byte body reads 8192.
                val declaredLength = e.response()?.errorBody()?.contentLength() ?: 0L
                source.read(buffer, if (declaredLength < 0L) 8192L else minOf(8192L, declaredLength))
                httpMsg = buffer.readUtf8()
            }
        }

        // ApiException decides the code, msg and type of the returned model; this function only
        // reports what it produced.
        val apiEx = ApiException.fromThrowable(e)
        val model = apiEx.toResponse<ShiftSettlementModel>()

        EventLogger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xidForLog ?: XidProvider.defaultXid()),
                "stackTrace" to stackTrace
            ),
            immediate = true
        )
        // This is a return from the function itself rather than a value of the try expression, so
        // phase 2 logging below never runs for failures and each failure is logged once.
        return model
    }.also { model ->
        if (model.code != 0) {
            // Phase 2 records the model's reason, data and its own xid, which are only available
            // once a response body has been parsed.
            EventLogger.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: XidProvider.defaultXid()),
                    "stackTrace" to stackTrace
                ),
                immediate = true
            )
        }
    }

}
