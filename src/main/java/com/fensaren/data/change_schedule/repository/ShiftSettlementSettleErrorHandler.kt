/*
 * Runs the settlement request and always returns a typed BaseModel of ShiftSettlementSuccessModel,
 * with failures mapped into it. An offline check precedes the call, and a thrown HttpException
 * sends that case into the shared catch path. Non-zero reply codes are reported but passed through
 * unchanged. Caught errors first go through 401 session handling. The trace id and error text are
 * then extracted and the error is converted by ApiException, and each step is logged with the
 * caller's stackTrace.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ShiftSettlementSuccessModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

// 接口错误捕获类：结算接口的请求、401处理与错误上报
class ShiftSettlementSettleErrorHandler(
    private val stackTrace: String,
    private val repository: ChangeScheduleRepository,
    private val params: Map<String, Any?>,
) {
    suspend operator fun invoke(): BaseModel<ShiftSettlementSuccessModel> = try {
        val result = if (NetworkUtils.isConnected()) {
            repository.changeScheduleApi.shiftSettlementSettle(params)
        } else {
            LogUtils.logEvent(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), isReport = true
            )
            throw HttpException(ApiResponse.error(-1, null))
        }

        // Only code 0 counts as success here. Any other code is reported, with a generated xid
        // when the reply has none, and the result is still returned as is.
        if (result.code != 0) {
            LogUtils.logEvent(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ), isReport = true
            )
        }
        result
    } catch (e: Throwable) {
        //重点401错误处理
        if (e is HttpException && e.code() == 401) {
            if (AuthManager.isLoggedIn()){//如果已登录状态下收到旧请求的401 则过滤不理会（宽限期内）
                // While a PIN login is in progress, a 401 is logged and ignored, so the session is
                // left untouched.
                if (AuthManager.isPinLogin())
                    LogUtils.logEvent("Exception", mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                else {
                    val header = e.response()?.raw()?.request?.header("Authorization")
                    val headerToken = header?.removePrefix("Bearer ")
                    if (headerToken != AuthManager.getToken()) {
                        LogUtils.logEvent("Exception", mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    }else AuthManager.clearLogin()
                }
            }else{//未登录状态下收到的401 则直接登出退出
                AuthManager.clearLogin()
            }
        }

        val (xid,msg) = when (e) {
            is HttpException -> {
                // Only HttpException carries a response. For other throwables, and when the header
                // or error body is missing, xid and msg stay null. A missing xid is then replaced
                // by a generated one in the report.
                Pair(e.response()?.headers()?.get("x-tid") ?: null, e.response()?.errorBody()?.source()?.use { source ->
                    // 最多读取8192字节的错误响应体
                    val buffer = Buffer()
                    // When no error body is available, the fallback length of 0 makes the read ask
                    // for zero bytes, which yields an empty string.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                })
            }
            else -> Pair(null,null)
        }
        val apiException = ApiException.from(e)
        val result = apiException.toResponse<ShiftSettlementSuccessModel>()
        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if(e is HttpException){e.code()}else{""},
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to msg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), isReport = true
        )
        // The error has already been reported as phase 1, and the mapped model is returned in
        // place of an exception.
        result
    }
}
