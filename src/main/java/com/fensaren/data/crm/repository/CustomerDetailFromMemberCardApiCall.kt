/*
 * Looks up a customer by member card and shop as a suspend call. It rethrows cancellation and
 * returns a BaseModel for every other outcome. Connectivity is checked before the repository API
 * call, and its result is folded into either the returned model or a response built from the
 * error. Failures are logged with upload enabled, and a 401 may clear the stored auth token
 * depending on session state and the token the request carried.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import retrofit2.Response
import okio.Buffer
import http.ApiResponse
import retrofit2.HttpException
import java.net.HttpURLConnection
import kotlin.coroutines.cancellation.CancellationException

/**
 * memberCard and shopId go to the API unchanged. stackTrace is a caller-supplied string included
 * in each log entry.
 */
class CustomerDetailFromMemberCardApiCall(
    private val stackTrace: String,
    private val repository: CRMRepository,
    private val memberCard: String,
    private val shopId: String,
) {
    suspend operator fun invoke(): BaseModel<CustomerModel> {
        return runCatching {
            if (!NetworkUtils.isConnected()) {
                LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
                // The offline case is thrown, not returned, so it reaches onFailure. It is logged
                // there as phase 1 after this phase 0 entry and converted like any other error.
                throw HttpException(ApiResponse.error(-1, null))
            }
            repository.api.customerDetailFromMemberCard(memberCard, shopId)
        }.fold(
            onSuccess = { response ->
                if (response.code != 0) {
                    // A non-zero code marks an API-level error. It is logged as phase 2, but the
                    // caller still receives this model.
                    LogUtils.log("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.generate()), "stackTrace" to stackTrace), upload = true)
                }
                response
            },
            onFailure = { e ->
                if (e is CancellationException) throw e
                val (tid, httpMsg) = when (e) {
                    is HttpException -> {
                        if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // While a session is active, a 401 is only acted on when it was sent with the current token
                            if (AuthManager.isActive()) {
                                if (AuthManager.isPinLoginInProgress()) {
                                    LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    // The token the failed request was sent with is its
                                    // Authorization header minus "Bearer ". It is null when the
                                    // response or header is absent.
                                    val tokenInRequestHeader =
                                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                    // Only a 401 carrying the current token clears it. For
                                    // example, a request sent with token "abc" after the token
                                    // became "xyz" is logged and ignored.
                                    if (tokenInRequestHeader != AuthManager.currentToken()) {
                                        LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                    } else {
                                        AuthManager.clearToken()
                                    }
                                }
                            } else {
                                // Without an active session, a 401 always clears the token.
                                AuthManager.clearToken()
                            }
                        }
                        // The first value, the x-tid header, becomes the logged xid. When it is
                        // missing, the xid is generated instead. The second value is the error
                        // body text, or null when there is no response or error body.
                        e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // An unknown content length (-1) reads up to the 8192 byte limit
                            val bytesToRead = e.response()?.errorBody()?.contentLength()?.let { if (it < 0L) 8192L else it.coerceAtMost(8192L) } ?: 0L
                            // A single read copies at most bytesToRead bytes. For example, a 12000
                            // byte body yields 8192 bytes, and a 500 byte body yields 500.
                            source.read(buffer, bytesToRead)
                            buffer.readUtf8()
                        }
                    }

                    else -> null to null
                }
                val exception = ApiException.fromThrowable(e)
                val response: BaseModel<CustomerModel> = exception.toResponse()
                LogUtils.log(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e::class.java.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to response.code,
                        "msg" to response.msg,
                        "httpMsg" to httpMsg,
                        "type" to exception.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: Defaults.generate()),
                        "stackTrace" to stackTrace,
                    ),
                    upload = true,
                )
                response
            }
        )
    }
}
