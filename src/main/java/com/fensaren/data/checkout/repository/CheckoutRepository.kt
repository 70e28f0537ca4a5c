package com.fensaren.data.checkout.repository

import api.CheckoutApi
import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * Wraps checkout calls so that failures are logged with the caller's stackTrace and returned as a
 * BaseModel rather than propagated.
 */
class CheckoutRepository(private val checkoutApi: CheckoutApi) {

    /**
     * Logs in three phases: 0 when g() is false, 1 when the call throws, and 2 when a response
     * arrives with a non-zero code. The catch block returns early, so phase 2 only sees results
     * the API actually returned.
     */
    suspend fun paxCaptureFailedUpload(stackTrace: String,params: Map<String, Any>): BaseModel<Any>{
        try {
            when {
                NetworkUtils.g() -> {
                    checkoutApi.paxCaptureFailedUpload(params)
                }
                else -> {
                    LogUtils.l(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        reportCrash = true,
                    )
                    // Whatever this line throws is caught below, so the offline case ends in the
                    // same phase 1 logging and ApiException conversion.
                    throw HttpException(Response.error<Any>(-1, null))
                }
            }
        } catch (e: Throwable) {
            var tid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                // A 401 clears the session only when no session exists, or when no PIN login is
                // running and the rejected request carried the current access token.
                if (e.code() == 401) {
                    if (AuthManager.hasSession()) {
                        if (AuthManager.isPinLoginInProgress) {
                            LogUtils.l(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // Comparing the sent token with the current one means a 401 from a
                            // request made before a token change is ignored instead of ending the
                            // newer session. A missing header gives null, which never matches a
                            // non-null current token.
                            val originSession =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            if (originSession != AuthManager.getAccessToken()) {
                                LogUtils.l(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                AuthManager.clearSession()
                            }
                        }
                    } else {
                        AuthManager.clearSession()
                    }
                }
                // The x-tid header identifies the request in logs; when it is absent a generated
                // xid is logged instead.
                tid = e.response()?.headers()?.get("x-tid")
                // 读取错误响应body（如果有的话）
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // Caps the logged body at 8192 bytes. A length of 300 gives a limit of 300,
                    // 20000 gives 8192, and 0 reads nothing.
                    val maxBytes: Long = 8 * 1024
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时最多读取 maxBytes
                    val limit = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                    // A single read may return fewer bytes than limit, so httpMsg can be only a
                    // prefix of the body, possibly cut inside a multi-byte UTF-8 character.
                    source.read(buffer, limit)
                    httpMsg = buffer.readUtf8()
                }
            }
            val ex = ApiException.fromThrowable(e)
            val response = ex.toResponse()
            // "e.code" stays present as an empty string for non-HTTP failures, so every entry has
            // the same keys.
            LogUtils.l(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to ex.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (tid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                reportCrash = true,
            )
            return response
        }.let { result ->
            if (result.code != 0) {
                // A delivered response with a non-zero code counts as an API error; code 0 passes
                // through unlogged.
                LogUtils.l(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace
                    ),
                    reportCrash = true
                )
            }
            return result
        }
    }

    /**
     * Same offline, 401, error-body and phase logging flow as paxCaptureFailedUpload; keep both in
     * step.
     */
    suspend fun preOfflineCheckout(stackTrace: String,params: Map<String, Any>): BaseModel<PreOfflineCheckout>{
        try {
            when {
                NetworkUtils.g() -> {
                    checkoutApi.preOfflineCheckout(params)
                }
                else -> {
                    LogUtils.l(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        reportCrash = true,
                    )
                    throw HttpException(Response.error<Any>(-1, null))
                }
            }
        } catch (e: Throwable) {
            var tid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    if (AuthManager.hasSession()) {
                        if (AuthManager.isPinLoginInProgress) {
                            LogUtils.l(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            val originSession =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            if (originSession != AuthManager.getAccessToken()) {
                                LogUtils.l(
                                    "Exception",
                                    mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                AuthManager.clearSession()
                            }
                        }
                    } else {
                        AuthManager.clearSession()
                    }
                }
                tid = e.response()?.headers()?.get("x-tid")
                // 读取错误响应body（如果有的话）
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val maxBytes: Long = 8 * 1024
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时最多读取 maxBytes
                    val limit = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                    source.read(buffer, limit)
                    httpMsg = buffer.readUtf8()
                }
            }
            val ex = ApiException.fromThrowable(e)
            val response = ex.toResponse()
            LogUtils.l(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to ex.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (tid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                reportCrash = true,
            )
            return response
        }.let { result ->
            if (result.code != 0) {
                LogUtils.l(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace
                    ),
                    reportCrash = true
                )
            }
            return result
        }
    }
}
