/*
 * Fetches one customer's details and turns every outcome except coroutine cancellation, which is
 * rethrown, into a BaseModel. It checks connectivity, calls the repository API, and then splits
 * the result into a returned model or a thrown error. Errors are logged with upload enabled, may
 * clear the stored auth token on a 401, and are converted through ApiException into a response.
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
 * The stackTrace string is attached to every log entry this class writes. userId and isInPayment
 * are passed to the API unchanged.
 */
class CustomerDetailApiCall(
    private val stackTrace: String,
    private val repository: CRMRepository,
    private val userId: String,
    private val isInPayment: Boolean?,
) {

    suspend operator fun invoke(): BaseModel<CustomerModel> {
        return runCatching {
            if (!NetworkUtils.isConnected()) {
                LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
                // Throwing here instead of returning sends the offline case through onFailure. It
                // is converted and logged again as phase 1 after this phase 0 entry.
                throw HttpException(ApiResponse.error(-1, null))
            }
            repository.api.customerDetail(userId, isInPayment)
        }.fold(
            onSuccess = { response ->
                if (response.code != 0) {
                    // A non-zero code is logged as phase 2, but the model is still returned as is.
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
                                    // The Authorization header minus "Bearer " is compared to the
                                    // current token. For example, a request sent with "Bearer abc"
                                    // while the current token is "xyz" is ignored. A missing
                                    // header gives null, which never equals a non-null current
                                    // token.
                                    val tokenInRequestHeader = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                    if (tokenInRequestHeader != AuthManager.currentToken()) {
                                        LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                    } else {
                                        AuthManager.clearToken()
                                    }
                                }
                            } else {
                                // With no active session, any 401 clears the token without looking
                                // at the header.
                                AuthManager.clearToken()
                            }
                        }
                        // The pair holds the x-tid header, later logged as xid, and the error body
                        // text. Either part is null when the response or body is absent.
                        e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // An unknown content length (-1) reads up to the 8192 byte limit
                            val bytesToRead = e.response()?.errorBody()?.contentLength()?.let { if (it < 0L) 8192L else it.coerceAtMost(8192L) } ?: 0L
                            // One read pulls at most bytesToRead bytes. For example, a 20000 byte
                            // body is cut to 8192, while a 300 byte body is read as 300.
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
