/*
 * Fetches the PIN login support model for one shop and reports failures as a BaseModel instead of
 * throwing. invoke checks connectivity, calls the shop API, and sends anything thrown to
 * handleError. handleError turns the error into an error response through ApiException. For HTTP
 * 401 it first runs handleUnauthorized, which uses AuthManager state to choose between auto logout
 * and ignoring a stale request. Logs are tagged by phase: 0 for offline, 1 for a thrown error, 2
 * for a non-zero business code. Each carries the caller's stackTrace string.
 */
package com.fensaren.data.shop.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * Each instance serves a single shopId. stackTrace is only copied into log entries and is never
 * parsed.
 */
class PinLoginSupportHandler(
    private val stackTrace: String,
    private val repository: ShopRepository,
    private val shopId: String
) {

    suspend operator fun invoke(): BaseModel<PinLoginSupportModel> {
        val model = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.logError(
                    msgKey = "apiError",
                    msgMap = mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    isAccountCenter = true
                )
                // This is thrown inside the try, so the catch below routes the offline case into
                // handleError. An offline call therefore logs phase 0 and then phase 1.
                throw HttpException(ApiResponse.error(-1, null))
            }

            ShopRepository.getShopApi(repository).getPinLoginSupport(shopId)
        } catch (e: Throwable) {
            // Returning from invoke here means the code check below only sees responses that
            // arrived without an exception.
            return handleError(e)
        }

        // A non-zero business code is logged as phase 2, but the model is still returned
        // unchanged, so callers must check code themselves.
        return model.apply {
            if (code != 0) {
                LogUtils.logError(
                    msgKey = "apiError",
                    msgMap = mapOf(
                        "phase" to 2, // Phase 2: code != 0
                        "code" to code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to (xid ?: Defaults.DefaultXid.value()),
                        "stackTrace" to stackTrace
                    ),
                    isAccountCenter = true
                )
            }
        }
    }

    /**
     * Outside the grace period, every 401 logs out. Inside it, logout happens only when no PIN
     * login is running and the failed request carried the current token. Example: after the token
     * changes from A to B, a late 401 on a request sent with A is ignored, while a 401 on a
     * request sent with B logs out.
     */
    private fun handleUnauthorized(e: HttpException) {
        if (AuthManager.isInGracePeriod()) {
            if (AuthManager.isPinLoginInProgress()) { // In PIN Login process
                LogUtils.logError(
                    msgKey = "Exception", msgMap = mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
            } else {
                // This is the token the failed request was actually sent with, read from the raw
                // OkHttp request. If the header was absent, this is null, it differs from a
                // non-null current token, and the 401 is ignored.
                val accessToken = e.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")

                val curAccessToken = AuthManager.getAccessToken()

                if (accessToken != curAccessToken) { // 遇到旧的携带过期token的请求在宽限期内发生401，不应该触发自动登出
                    LogUtils.logError(
                        msgKey = "Exception", msgMap = mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    AuthManager.autoLogout()
                }
            }
        } else {
            AuthManager.autoLogout()
        }
    }

    private fun handleError(e: Throwable): BaseModel<PinLoginSupportModel> {
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // This runs before logging and before the error response is built, so a logout may
                // already be under way when the caller gets the result.
                handleUnauthorized(e)
            }

            // 提取 xid
            xid = e.response()?.headers()?.get("x-tid")

            // 提取body详情
            // 失败请求的响应体最多读取 8KB
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // An unknown length (-1) reads up to the limit
                val bufferSize = (e.response()?.errorBody()?.contentLength() ?: 0L)
                    .let { if (it < 0) 8 * 1024L else it }
                // The read limit is the smaller of 8 KB and the body length. A 200-byte body reads
                // 200 bytes, while a 20,000-byte or unknown-length body reads 8192. use closes the
                // source afterwards.
                source.read(buffer, minOf(8 * 1024L, bufferSize))
                buffer.readUtf8()
            }

        }

        val apiException = ApiException.from(e)

        // ApiException.from classifies the throwable, and its toResponse result is what the caller
        // receives in place of the exception.
        val errorResponse = apiException.toResponse<PinLoginSupportModel>()

        // e.code is an empty string for non-HTTP errors. xid falls back to the default when the
        // x-tid header is missing or the error is not HTTP.
        LogUtils.logError(
            msgKey = "apiError",
            msgMap = mapOf(
                "phase" to 1, // Phase 1: throw e
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.value()),
                "stackTrace" to stackTrace
            ),
            isAccountCenter = true
        )

        return errorResponse
    }
}
