/*
 * Loads a page of the user's coupons with the given query parameters and always hands back a
 * BaseModel wrapping a BaseListModel, rethrowing only coroutine cancellation. Connectivity is
 * checked first inside the same try as the request, so an offline device and a failed call end in
 * one catch. A 401 may clear the login, depending on whether the user is logged in, whether a PIN
 * login is running and whether the rejected request used the current token. Each failure is
 * uploaded to the CRM logger with a phase number and the caller's stackTrace.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * queryParams is forwarded as is to getUserCouponList; no keys are added or checked here.
 */
class CRMRepository18(
    private val stackTrace: String,
    private val repository: CRMRepository,
    private val queryParams: Map<String, Any>
) {
    /**
     * Never throws for network or HTTP errors; a failed call yields the model produced by
     * ApiException.toResponse.
     */
    suspend operator fun invoke(): BaseModel<BaseListModel<UserCouponListModel>> {
        val response = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.crmLogger.error(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    upload = true
                )
                // Thrown rather than returned, so the offline case is logged twice: phase 0 here
                // and phase 1 in the catch.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            repository.api.getUserCouponList(queryParams)
        } catch (throwable: Throwable) {
            // Cancellation must propagate, or a cancelled coroutine would receive an error model
            // and continue.
            if (throwable is CancellationException) throw throwable
            var httpTid: String? = null
            var httpMsg: String? = null
            if (throwable is HttpException) {
                if (throwable.code() == 401) { // 未经过身份验证
                    when {
                        AuthManager.isLogin() -> {
                            // A 401 arriving during a PIN login is treated as belonging to an
                            // older request and ignored.
                            if (AuthManager.isPinLogin()) {
                                LogUtils.crmLogger.error(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // 用户退出登录后收到服务器旧请求的401数据，忽略退出登录
                                val oldToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                // The token is taken from the request's Authorization header with
                                // the Bearer prefix removed; if it differs from the current one,
                                // the 401 is stale and the session stays.
                                if (oldToken != AuthManager.getToken()) {
                                    LogUtils.crmLogger.error(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    AuthManager.clearLogin()
                                }
                            }
                        }
                        else -> {
                            // With no login active, clearing it again on a 401 is unconditional.
                            AuthManager.clearLogin()
                        }
                    }
                }
                httpTid = throwable.response()?.headers()?.get("x-tid")
                // The byte count is min(8192, contentLength), with a negative length treated as
                // 8192: length 500 reads up to 500, unknown length up to 8192, and zero reads
                // nothing.
                httpMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                    Buffer().apply {
                        // An unknown length (-1) still reads up to 8192 bytes
                        source.read(
                            this,
                            Math.min(8192L, (throwable.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it })
                        )
                    }.readUtf8()
                }
            }
            val exception = ApiException.from(throwable)
            val response = exception.toResponse<BaseListModel<UserCouponListModel>>()
            // xid uses the response's x-tid header when present; otherwise, including for non-HTTP
            // failures, a fresh id is generated.
            LogUtils.crmLogger.error(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to throwable::class.java.simpleName,
                    "e.code" to if (throwable is HttpException) throwable.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to exception.type.name,
                    "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (httpTid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            return response
        }
        // A successful HTTP call with a non-zero code is logged as phase 2 but returned unchanged,
        // leaving the caller to interpret the code.
        if (response.code != 0) {
            LogUtils.crmLogger.error(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
        return response
    }
}
