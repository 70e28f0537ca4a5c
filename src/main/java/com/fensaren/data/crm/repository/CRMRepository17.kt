/*
 * Fetches the top-up setting for one company id and turns every outcome into a BaseModel instead
 * of throwing, except coroutine cancellation. The network check, the API call and the failure
 * handling share one try block, so a disconnected device goes through the same catch path as a
 * failed request. On an HTTP 401 it decides, from the login state and the token the request
 * carried, whether to clear the login. Failures are uploaded to the CRM logger tagged phase 0, 1
 * or 2, each carrying stackTrace.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Each instance serves one request: stackTrace is only copied into log entries, and companyId is
 * passed unchanged to getTopUpSetting.
 */
class CRMRepository17(
    private val stackTrace: String,
    private val repository: CRMRepository,
    private val companyId: String
) {
    /**
     * Returns either the server's model or one built by ApiException.toResponse, so callers tell
     * success from failure by the model's code.
     */
    suspend operator fun invoke(): BaseModel<TopUpSettingModel> {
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
                // Thrown inside the try so the catch below logs it again as phase 1 and converts
                // it to a response.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            repository.api.getTopUpSetting(companyId)
        } catch (throwable: Throwable) {
            // Rethrowing keeps cancellation of the calling coroutine working; otherwise it would
            // be logged and returned as an error model.
            if (throwable is CancellationException) throw throwable
            var httpTid: String? = null
            var httpMsg: String? = null
            if (throwable is HttpException) {
                if (throwable.code() == 401) { // 未经过身份验证
                    when {
                        AuthManager.isLogin() -> {
                            // While a PIN login is in progress, a 401 is only logged and the
                            // session is kept.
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
                                // Only a 401 answered for the current token ends the session; a
                                // missing Authorization header gives null, which matches only if
                                // getToken() also returns null.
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
                            // When not logged in, a 401 clears login state with no token check.
                            AuthManager.clearLogin()
                        }
                    }
                }
                httpTid = throwable.response()?.headers()?.get("x-tid")
                // Reads at most 8192 bytes of the error body and closes the source through use; a
                // content length of 300 requests 300 bytes, 20000 or -1 requests 8192, and 0
                // requests nothing, giving an empty string.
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
            val response = exception.toResponse<TopUpSettingModel>()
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
        // A call that returned normally may still carry a non-zero business code; it is logged as
        // phase 2 but still returned unchanged.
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
